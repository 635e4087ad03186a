/*
 * Adapts a Swing table into a treemap model and keeps view state, settings and persisted
 * configuration in step with it. The constructor wires the table, settings and three selection
 * objects together, builds the variable combo box models, and then applies any stored XML
 * configuration through load. Columns are wrapped lazily in cached field objects, and color maps
 * and numeric ranges are cached per field on first request. save writes the variables, settings
 * and tree plot axes in a form that load reads back. reload swaps in a freshly loaded table and
 * reapplies the stored document.
 */
package com.daltevex.treemap.v2.model;

import com.jidesoft.utils.TypeUtils;
import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.application.SimpleVersionModel;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.model.TreePlotModel;
import com.daltevex.colormap.ColorMapFactory;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.table.TableHelper;
import com.daltevex.data.table.TableStatistics;
import com.daltevex.filter.MutableFilter;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.helper.ColorHelper;
import com.daltevex.hierarchy.Condition;
import com.daltevex.interval.MutableInterval;
import com.daltevex.palette.PaletteFactory;
import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SimpleSelection;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.AbstractTreeMapModel;
import com.daltevex.treemap.Aggregation;
import com.daltevex.treemap.AlgorithmFactory;
import com.daltevex.treemap.DefaultTreeMapFieldSettings;
import com.daltevex.treemap.DepthFactory;
import com.daltevex.treemap.LabelingFactory;
import com.daltevex.treemap.NestingFactory;
import com.daltevex.treemap.NoTreeMapField;
import com.daltevex.treemap.OrderingFactory;
import com.daltevex.treemap.RenderingFactory;
import com.daltevex.treemap.ScaleFactory;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.settings.MTreeMapSettings;
import com.daltevex.treemap.v2.settings.aggregation.MAggregationFactory;
import com.daltevex.treemap.v2.swing.VariablesComboBoxModel;
import com.daltevex.util.Predicate;
import com.daltevex.util.font.FontHelper;
import com.daltevex.util.logging.Logging;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;

public abstract class AbstractMTreeMapModel<N extends AbstractMTreeMapNode> extends AbstractTreeMapModel<N> implements MTreeMapModel<N> {
	// Probing
	private final MutableSingleSelection<N> probingSelection = new SimpleSingleSelection<N>();
	// Highlighting
	private final MutableSelection<N> highlightingSelection = new SimpleSelection<N>();
	// Selection
	private final MutableSelection<N> selectionSelection = new SimpleSelection<N>();


	/**
	 * Filter state exposed through getFilterFilter; nothing in this class filters nodes with it
	 * directly.
	 */
	private final MutableFilter<N> filter = new SimpleFilter<N>();

	/**
	 * Filter object exposed through getSearchFilter; setSearch marks leaves through getSearch,
	 * which is declared elsewhere.
	 */
	private final MutableFilter<N> searchFilter = new SimpleFilter<N>();

	/**
	 * Recomputed whenever the table is replaced, so it always describes the current _tableModel.
	 */
	protected TableStatistics tableStatistics;

	/**
	 * Lazily filled caches, one color map per field and per kind (qualitative, continuous,
	 * segmented); each map is also the monitor for its own getter.
	 */
	private final Map<TreeMapField, MutableColorMap> categoricalColorMaps = new HashMap<TreeMapField, MutableColorMap>();
	private final Map<TreeMapField, MutableColorMap> predefinedColorMaps = new HashMap<TreeMapField, MutableColorMap>();
	private final Map<TreeMapField, MutableColorMap> customColorMaps = new HashMap<TreeMapField, MutableColorMap>();

	/**
	 * Private monitor handed to setFiltered by setSearch; no other method in this class uses it.
	 */
	private final Object lock = new Object();

	/**
	 * May be null; load from its document, save of its original source and reload all depend on it
	 * being present, and reload does not check for null.
	 */
	protected final DataSource dataSource;
	protected final TreeMapColor treeMapColor;

	// Models for ComboBox
	protected final ComboBoxModel labelModel;
	/**
	 * Each combo model is bound to one settings selection and a type condition, built once in the
	 * constructor after initDefaults.
	 */
	protected final ComboBoxModel backgroundModel;
	protected final ComboBoxModel sizeModel;
	protected final ComboBoxModel heightModel;
	protected final ComboBoxModel colorModel;

	/**
	 * Not final because reload replaces it; listeners added in the constructor stay on the first
	 * table.
	 */
	protected TableModel _tableModel;

	/**
	 * Keyed by column index, so each index maps to exactly one field object for the life of the
	 * model, even across reload.
	 */
	private final Map<Integer, TreeMapField> treeMapFields = new HashMap<Integer, TreeMapField>();

	/**
	 * A key present with a null value records that statistics had no max or min, so the column is
	 * not scanned again.
	 */
	private final Map<TreeMapField, Double> numericMaxes = new HashMap<TreeMapField, Double>();
	private final Map<TreeMapField, Double> numericMins = new HashMap<TreeMapField, Double>();

	/**
	 * Declared but not read or written by any method here; format patterns are kept in the field
	 * settings instead.
	 */
	private final Map<TreeMapField, String> formatPatterns = new HashMap<TreeMapField, String>();

	/**
	 * Created before load runs, because the TreePlot branch of load dereferences this field.
	 */
	private final TreePlotModel<N> treePlotModel;

	/**
	 * Both element and the data source document are optional; when both exist the element is
	 * applied first and the document second, so the document wins for any setting both contain.
	 */
	public AbstractMTreeMapModel(TableModel tableModel, DataSource dataSource, Element element) {
		super();

		this._tableModel = tableModel;
		// Statistics are tied to the table instance and must be rebuilt if the table changes, as
		// reload does.
		this.tableStatistics = new TableStatistics(this._tableModel);

		this.dataSource = dataSource;

		treeMapColor = new TreeMapColor();

		// Any change to table data only schedules a layout update; it does not rebuild fields,
		// ranges or color maps.
		_tableModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent tableModelEvent) {
				scheduleUpdateLayout();
			}
		});

		// Defaults must exist before the selection wiring and combo models below read getSettings
		// and the current probing, highlighting and selection values.
		initDefaults();

		// Probing
		addPropertyChangeListener("probing", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// A null probing node clears the single selection instead of selecting null.
				N probing = getProbing();
				if (probing != null) {
					getProbingSelection().setSelected(probing);
				} else {
					getProbingSelection().clearSelection();
				}
			}
		});
		// This listener and the property listener above mirror each other, so views may change
		// either the property or the selection object and both end up holding the same node.
		getProbingSelection().addSingleSelectionListener(new SingleSelectionListener<N>() {
			@Override
			public void selectionChanged(SingleSelectionEvent<N> selectionEvent) {
				setProbing(getProbingSelection().getSelected());
			}
		});
		// Seeds the selection with the value current after initDefaults, since the listeners only
		// react to later changes.
		getProbingSelection().setSelected(getProbing());

		// Highlighting
		addPropertyChangeListener("highlighting", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Null highlighting clears the selection; an empty list is passed through to
				// setSelectedElements.
				List<N> highlighting = getHighlighting();
				if (highlighting != null) {
						getHighlightingSelection().setSelectedElements(highlighting);
				} else {
					getHighlightingSelection().clearSelection();
				}
			}
		});
		getHighlightingSelection().addSelectionListener(new SelectionListener<N>() {
			@Override
			public void selectionChanged(SelectionEvent<N> selectionEvent) {
				// The selected set is copied into a new list, so the property does not share the
				// selection's internal collection.
				setHighlighting(new ArrayList<N>(getHighlightingSelection().getSelectedSet()));
			}
		});
		getHighlightingSelection().setSelectedElements(getHighlighting());

		// Selection
		addPropertyChangeListener("selection", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Unlike probing and highlighting, there is no null branch here; getSelection is
				// passed straight to setSelectedElements.
				getSelectionSelection().setSelectedElements(getSelection());
			}
		});
		getSelectionSelection().addSelectionListener(new SelectionListener<N>() {
			@Override
			public void selectionChanged(SelectionEvent<N> selectionEvent) {
				setSelection(new ArrayList<N>(getSelectionSelection().getSelectedSet()));
			}
		});
		// Initial sync, as for probing and highlighting above.
		getSelectionSelection().setSelectedElements(getSelection());


		// Label candidates are all fields whose type is not a visual type.
		labelModel = new VariablesComboBoxModel<TreeMapField>(this, getSettings().getLabelVariablesSelection(), true, new Condition<TreeMapField>() {
			@Override
			public boolean accept(TreeMapField treeMapField) {
				return !TypeUtils.isVisualType(treeMapField.getType());
			}
		});

		// Background candidates exclude array types as well as visual types.
		backgroundModel = new VariablesComboBoxModel<TreeMapField>(this, getSettings().getBackgroundVariableSelection(), true, new Condition<TreeMapField>() {
			@Override
			public boolean accept(TreeMapField treeMapField) {
				return !treeMapField.getType().isArray() && !TypeUtils.isVisualType(treeMapField.getType()) ;
			}
		});

		// Size and height accept numeric or temporal fields only, since both need a value that can
		// be measured.
		sizeModel = new VariablesComboBoxModel<TreeMapField>(this, getSettings().getSizeVariableSelection(), true, new Condition<TreeMapField>() {
			@Override
			public boolean accept(TreeMapField treeMapField) {
				return TypeUtils.isNumericType(treeMapField.getType()) || TypeUtils.isTemporalType(treeMapField.getType());
			}
		});

		heightModel = new VariablesComboBoxModel<TreeMapField>(this, getSettings().getHeightVariableSelection(), true, new Condition<TreeMapField>() {
			@Override
			public boolean accept(TreeMapField treeMapField) {
				return TypeUtils.isNumericType(treeMapField.getType()) || TypeUtils.isTemporalType(treeMapField.getType());
			}
		});

		// Color accepts any non-array type; non-numeric columns are colored categorically by
		// createDefaultColorMap.
		colorModel = new VariablesComboBoxModel<TreeMapField>(this, getSettings().getColorVariableSelection(), true, new Condition<TreeMapField>() {
			@Override
			public boolean accept(TreeMapField treeMapField) {
				return !treeMapField.getType().isArray();
			}
		});


		treePlotModel = new TreePlotModel<N>(this);

		// load always runs scheduleUpdateGroupBy unless the XML contained a GroupBy element.
		if (element != null) {
			load(element);
		}

		// The document is fetched twice; when it is absent nothing is loaded from the data source.
		if (dataSource != null && dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2) != null ) {
			load(dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2).getRootElement());
		}
	}

	@Override
	protected MTreeMapSettings createSettings() {
		return new MTreeMapSettings(this);
	}

	public MutableSingleSelection<N> getProbingSelection() {
		return probingSelection;
	}

	public MutableSelection<N> getHighlightingSelection() {
		return highlightingSelection;
	}

	public MutableSelection<N> getSelectionSelection() {
		return selectionSelection;
	}

	public MutableFilter<N> getFilterFilter() {
		return filter;
	}

	public MutableFilter<N> getSearchFilter() {
		return searchFilter;
	}

	@Override
	public MTreeMapSettings getSettings() {
		return (MTreeMapSettings) super.getSettings();
	}

	/**
	 * A leaf stays visible if at least one of its column values passes the predicate; for example,
	 * with values "Oslo" and 12 and a predicate matching "Oslo", the loop stops at column 0 and
	 * the leaf is not filtered. With zero columns hasValue stays true, so no leaf is filtered.
	 * Inner nodes are never marked.
	 */
	public void setSearch(Predicate predicate) {
		for (N node : breadthFirstIterator(getRoot())) {
			if (isLeaf(node)) {
				boolean hasValue = true;
				// The loop breaks on the first passing column, so later columns are not tested
				// once a match is found.
				for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
					hasValue = predicate.test(getValueAt(node, columnIndex));
					if (hasValue) {
						break;
					}
				}
				// Filtered is the negation: a leaf is hidden only when no column passed.
				getSearch().setFiltered(node, !hasValue, lock);
			}
		}
	}

	public ComboBoxModel getLabelModel() {
		return labelModel;
	}

	public ComboBoxModel getBackgroundModel() {
		return backgroundModel;
	}

	public ComboBoxModel getSizeModel() {
		return sizeModel;
	}

	public ComboBoxModel getHeightModel() {
		return heightModel;
	}

	public ComboBoxModel getColorModel() {
		return colorModel;
	}

	protected TreeMapField createTreeMapField(int columnIndex) {
		return new MDefaultTreeMapVariable(this, columnIndex);
	}

	/**
	 * The field object, not the raw index, is the cache key; getTreeMapField returns the same
	 * object per index, so repeated calls give the same map instance. Creation happens inside the
	 * monitor, so two threads cannot create two maps for one field.
	 */
	public MutableColorMap getCategoricalColorMap(int columnIndex) {
		synchronized (categoricalColorMaps) {
			TreeMapField field = getTreeMapField(columnIndex);
			MutableColorMap colorMap = categoricalColorMaps.get(field);
			if (colorMap == null) {
				colorMap = ColorMapFactory.getInstance().createQualitativeColorMap(_tableModel, field.getIndex());
				categoricalColorMaps.put(field, colorMap);
			}
			return colorMap;
		}
	}

	/**
	 * Continuous map used for numeric and temporal fields by createDefaultColorMap, and the one
	 * whose interval load and save persist as colorMin and colorMax.
	 */
	public MutableColorMap getPredefinedColorMap(int columnIndex) {
		synchronized (predefinedColorMaps) {
			TreeMapField field = getTreeMapField(columnIndex);
			MutableColorMap colorMap = predefinedColorMaps.get(field);
			if (colorMap == null) {
				colorMap = ColorMapFactory.getInstance().createContinuousColorMap(_tableModel, field.getIndex());
				predefinedColorMaps.put(field, colorMap);
			}
			return colorMap;
		}
	}

	/**
	 * Same lazy, synchronized pattern as the two getters above, producing a segmented map.
	 */
	public MutableColorMap getCustomColorMap(int columnIndex) {
		synchronized (customColorMaps) {
			TreeMapField field = getTreeMapField(columnIndex);
			MutableColorMap colorMap = customColorMaps.get(field);
			if (colorMap == null) {
				colorMap = ColorMapFactory.getInstance().createSegmentedColorMap(_tableModel, field.getIndex());
				customColorMaps.put(field, colorMap);
			}
			return colorMap;
		}
	}

	public TreePlotModel<N> getTreePlotModel() {
		return treePlotModel;
	}

	/**
	 * Children of the root are processed in document order, and each one that changes a selection
	 * does so at once, so a later element sees the effects of earlier ones. A root not named
	 * TreeMap is ignored apart from the group-by update at the end. Malformed numbers in index,
	 * colorMin, colorMax, maximumHeight or light source attributes throw NumberFormatException out
	 * of this method, except inside TreePlot.
	 */
	public void load(Element element) {
		// Stays true unless a GroupBy element is found, in which case that explicit list replaces
		// the automatic group-by update.
		boolean updateGroupBy = true;
		if (element.getLocalName().equals("TreeMap")) {
			Attribute versionAttribute = element.getAttribute("version");
			SimpleVersionModel version;
			if (versionAttribute != null) {
				version = new SimpleVersionModel(versionAttribute.getValue());
			} else {
				version = new SimpleVersionModel(1, 0, 0, 0);
			}

			Elements properties = element.getChildElements();
			for (int j = 0; j < properties.size(); j++) {
				Element property = properties.get(j);

				// Per-variable attributes are applied only when present, so a missing attribute
				// leaves the current setting unchanged.
				if (property.getLocalName().equals("Variables")) {
					Elements variables = property.getChildElements();
					for (int i = 0; i < variables.size(); i++) {
						Element variableElement = variables.get(i);
						if (variableElement.getLocalName().equals("Variable")) {
							String indexString = variableElement.getAttributeValue("index");
							String variableName = variableElement.getAttributeValue("name");

							int columnIndex;
							// The index attribute takes priority; the name is used only to look up
							// the column when there is no index.
							if (indexString != null) {
								columnIndex = Integer.parseInt(indexString);
							} else {
								columnIndex = TableHelper.findColumn(_tableModel, variableName);
							}

							// An unmatched name skips this variable with a message on standard
							// error instead of failing the whole load.
							if (columnIndex < 0) {
								System.err.println("Could not find " + variableName);
							} else {
								String formatPattern = variableElement.getAttributeValue("pattern");
								if (formatPattern != null) {
									setFormatPattern(columnIndex, formatPattern);
								}

								// Resolved through the aggregation factory's find, unlike the
								// Layout branch which uses get.
								String aggregation = variableElement.getAttributeValue("aggregation");
								if (aggregation != null) {
									getSettings().getFieldSettings(getTreeMapField(columnIndex)).setAggregation(MAggregationFactory.getInstance().find(aggregation));
								}

								String showPopup = variableElement.getAttributeValue("showPopup");
								if (showPopup != null) {
									getSettings().setShowPopup(getTreeMapField(columnIndex), Boolean.parseBoolean(showPopup));
								}

								String showLabel = variableElement.getAttributeValue("showLabel");
								if (showLabel != null) {
									getSettings().getFieldSettings(getTreeMapField(columnIndex)).setShowTooltipLabel(Boolean.parseBoolean(showLabel));
								}


								String min = variableElement.getAttributeValue("colorMin");
								String max = variableElement.getAttributeValue("colorMax");
								// Both bounds are needed; the interval is stored as start plus
								// length. For example, colorMin 10 and colorMax 30 give start 10
								// and length 20.
								if (min != null && max != null) {
									double start = Double.parseDouble(min);
									double length = Double.parseDouble(max) - start;
									// An equal or reversed pair yields length zero or less and is
									// ignored, leaving the interval as it was.
									if (length > 0) {
										MutableInterval interval = getPredefinedColorMap(columnIndex).getInterval();
										interval.setValue(start, length);
									}

								}
							}
						}
					}
				}

				if (property.getLocalName().equals("Configuration")) {
					Elements parameters = property.getChildElements();
					for (int i = 0; i < parameters.size(); i++) {
						Element parameterElement = parameters.get(i);
						// Fields that cannot be located come back invalid and are dropped, so the
						// resulting list can be shorter than the XML list or empty.
						if (parameterElement.getLocalName().equals("GroupBy")) {
							Elements variables = parameterElement.getChildElements();
							List<TreeMapField> list = new ArrayList<TreeMapField>();
							for (int k = 0; k < variables.size(); k++) {
								Element variableElement = variables.get(k);
								if (variableElement.getLocalName().equals("Variable")) {
									TreeMapField field = locateVariable(convertIndex(variableElement.getAttributeValue("index")), variableElement.getAttributeValue("name"));
									if (field.isValid()) {
										list.add(field);
									}
								}
							}
							getSettings().getGroupByVariablesSelection().setSelectedElements(list);
							// Grouping was set explicitly, so the automatic update at the end is
							// skipped.
							updateGroupBy = false;
						} else if (parameterElement.getLocalName().equals("Size")) {
							// A missing variableIndex becomes -1, so locateVariable falls back to
							// the name.
							int index = convertIndex(parameterElement.getAttributeValue("variableIndex"));
							String variableName = parameterElement.getAttributeValue("variableName");
							// Unlike the list branches, an unresolved variable is passed on as an
							// invalid field instead of being dropped.
							getSettings().getSizeVariableSelection().setSelected(locateVariable(index, variableName));
						} else if (parameterElement.getLocalName().equals("Height")) {
							int index = convertIndex(parameterElement.getAttributeValue("variableIndex"));
							String variableName = parameterElement.getAttributeValue("variableName");
							getSettings().getHeightVariableSelection().setSelected(locateVariable(index, variableName));
						} else if (parameterElement.getLocalName().equals("Color")) {
							int index = convertIndex(parameterElement.getAttributeValue("variableIndex"));
							String variableName = parameterElement.getAttributeValue("variableName");
							getSettings().getColorVariableSelection().setSelected(locateVariable(index, variableName));
						} else if (parameterElement.getLocalName().equals("Label")) {
							Elements variables = parameterElement.getChildElements();
							List<TreeMapField> list = new ArrayList<TreeMapField>();
							for (int k = 0; k < variables.size(); k++) {
								Element variableElement = variables.get(k);
								if (variableElement.getLocalName().equals("Variable")) {
									TreeMapField field = locateVariable(convertIndex(variableElement.getAttributeValue("index")), variableElement.getAttributeValue("name"));
									if (field.isValid()) {
										list.add(field);
									}
								}
							}
							getSettings().getLabelVariablesSelection().setSelectedElements(list);
						} else if (parameterElement.getLocalName().equals("Background")) {
							int index = convertIndex(parameterElement.getAttributeValue("variableIndex"));
							String variableName = parameterElement.getAttributeValue("variableName");
							getSettings().getBackgroundVariableSelection().setSelected(locateVariable(index, variableName));
						} else if (parameterElement.getLocalName().equals("Colormap")) {
							// The palette is applied to whatever color field is selected at this
							// moment, so a Colormap element only affects the intended field if the
							// Color element comes before it.
							String colormapName = parameterElement.getAttributeValue("name");
							// Without a valid color field the palette name is not looked up at
							// all.
							if (getSettings().getColorTreeMapField().isValid()) {
								getPredefinedColorMap(getSettings().getColorTreeMapField().getIndex()).setPalette(PaletteFactory.getInstance().get(colormapName).getPalette());
							}
						}
					}
				}

				if (property.getLocalName().equals("Layout")) {
					Elements layoutChildElements = property.getChildElements();
					for (int i = 0; i < layoutChildElements.size(); i++) {
						Element layoutElement = layoutChildElements.get(i);
						// Layout elements set the default field settings, which apply to fields
						// without their own value; only Depth and Rendering set model-wide
						// settings.
						if (layoutElement.getLocalName().equals("Algorithm")) {
							String name = layoutElement.getAttributeValue("name");
							getSettings().getDefaultFieldSettings().setAlgorithm(AlgorithmFactory.getInstance().get(name));
						} else if (layoutElement.getLocalName().equals("Aggregation")) {
							String name = layoutElement.getAttributeValue("name");
							getSettings().getDefaultFieldSettings().setAggregation(MAggregationFactory.getInstance().get(name));
						} else if (layoutElement.getLocalName().equals("Scale")) {
							String name = layoutElement.getAttributeValue("name");
							getSettings().getDefaultFieldSettings().setScale(ScaleFactory.getInstance().get(name));
						} else if (layoutElement.getLocalName().equals("Nesting")) {
							String name = layoutElement.getAttributeValue("name");
							getSettings().getDefaultFieldSettings().setNesting(NestingFactory.getInstance().get(name));
						} else if (layoutElement.getLocalName().equals("Ordering")) {
							String name = layoutElement.getAttributeValue("name");
							getSettings().getDefaultFieldSettings().setOrdering(OrderingFactory.getInstance().get(name));
						} else if (layoutElement.getLocalName().equals("Depth")) {
							String name = layoutElement.getAttributeValue("name");
							getSettings().setDepth(DepthFactory.getInstance().get(name));
						} else if (layoutElement.getLocalName().equals("Labeling")) {
							String name = layoutElement.getAttributeValue("name");
							getSettings().getDefaultFieldSettings().getLabelingSelection().setSelected(LabelingFactory.getInstance().get(name));
							// Fonts and colors are optional attributes of the Labeling element;
							// each is applied only if present.
							String labelingFont = layoutElement.getAttributeValue("labelingFont");
							if (labelingFont != null) {
								// A font string that cannot be decoded falls back to the built-in
								// default font passed here.
								Font defaultFont = DefaultTreeMapFieldSettings.getDefaultLabelingFont();
								Font font = FontHelper.decode(labelingFont, defaultFont);
								getSettings().getDefaultFieldSettings().setLabelingFont(font);
							}
							String labelingForegroundColor = layoutElement.getAttributeValue("labelingForegroundColor");
							if (labelingForegroundColor != null) {
								getSettings().getDefaultFieldSettings().setLabelingForeground(ColorHelper.parseHTMLColor(labelingForegroundColor));
							}
							String labelingBackgroundColor = layoutElement.getAttributeValue("labelingBackgroundColor");
							if (labelingBackgroundColor != null) {
								getSettings().getDefaultFieldSettings().setLabelingEffectColor(ColorHelper.parseHTMLColor(labelingBackgroundColor));
							}
							String headerFont = layoutElement.getAttributeValue("headerFont");
							if (headerFont != null) {
								Font defaultFont = DefaultTreeMapFieldSettings.getDefaultHeaderFont();
								Font font = FontHelper.decode(headerFont, defaultFont);
								getSettings().getDefaultFieldSettings().setHeaderFont(font);
							}
							String headerForegroundColor = layoutElement.getAttributeValue("headerForegroundColor");
							if (headerForegroundColor != null) {
								getSettings().getDefaultFieldSettings().setHeaderForeground(ColorHelper.parseHTMLColor(headerForegroundColor));
							}
							String headerBackgroundColor = layoutElement.getAttributeValue("headerBackgroundColor");
							if (headerBackgroundColor != null) {
								getSettings().getDefaultFieldSettings().setHeaderBackground(ColorHelper.parseHTMLColor(headerBackgroundColor));
							}
						} else if (layoutElement.getLocalName().equals("Rendering")) {
							// Rendering options are attributes on the same element; only those
							// present are applied.
							String name = layoutElement.getAttributeValue("name");
							getSettings().setRendering(RenderingFactory.getInstance().get(name));
							String maximumHeight = layoutElement.getAttributeValue("maximumHeight");
							if (maximumHeight != null) {
								// Only the start of the maximum height interval is set; its length
								// is left unchanged.
								double height = Double.parseDouble(maximumHeight);
								getSettings().getMaximumHeightInterval().setStart(height);
							}

							String lightSourceHeight = layoutElement.getAttributeValue("lightSourceHeight");
							if (lightSourceHeight != null) {
								getSettings().setLightSourceHeight(Double.parseDouble(lightSourceHeight));
							}
							String lightSourceAmbient = layoutElement.getAttributeValue("lightSourceAmbient");
							if (lightSourceAmbient != null) {
								getSettings().setLightSourceAmbient(Double.parseDouble(lightSourceAmbient));
							}
							String lightSourceX = layoutElement.getAttributeValue("lightSourceX");
							if (lightSourceX != null) {
								getSettings().setLightSourceX(Double.parseDouble(lightSourceX));
							}
							String lightSourceY = layoutElement.getAttributeValue("lightSourceY");
							if (lightSourceY != null) {
								getSettings().setLightSourceY(Double.parseDouble(lightSourceY));
							}
							String lightSourceZ = layoutElement.getAttributeValue("lightSourceZ");
							if (lightSourceZ != null) {
								getSettings().setLightSourceZ(Double.parseDouble(lightSourceZ));
							}
							String borderColor = layoutElement.getAttributeValue("borderColor");
							if (borderColor != null) {
								getSettings().getDefaultFieldSettings().setBorderColor(ColorHelper.parseHTMLColor(borderColor));
							}
							String borderThickness = layoutElement.getAttributeValue("borderThickness");
							if (borderThickness != null) {
								getSettings().getDefaultFieldSettings().setBorderThickness(Double.parseDouble(borderThickness));
							}
						}
					}
				}

				if (property.getLocalName().equals("TreePlot")) {
					// Missing or non-numeric xIndex or yIndex makes Integer.valueOf throw
					// NumberFormatException, which is printed and skips both axes, so a partial
					// TreePlot element changes nothing.
					try {
						int xIndex = Integer.valueOf(property.getAttributeValue("xIndex"));
						int yIndex = Integer.valueOf(property.getAttributeValue("yIndex"));
						String xName = property.getAttributeValue("xName");
						String yName = property.getAttributeValue("yName");

						// Axes are chosen by index only; the names read above are not used in the
						// selection.
						treePlotModel.getXVariable().setSelected(getTreeMapField(xIndex));
						treePlotModel.getYVariable().setSelected(getTreeMapField(yIndex));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Trigger update of groupby - if necessary
		if (updateGroupBy) {
			// Runs even when the root element was not a TreeMap element.
			scheduleUpdateGroupBy();
		}
	}

	/**
	 * Children are appended to the given element in this order: the original data source's own
	 * output, Variables, then whatever the settings save, then TreePlot. load reads Variables,
	 * Configuration, Layout and TreePlot children of the same root.
	 */
	public void save(Element element) {
		// Without a data source only the model's own configuration is written.
		if (dataSource != null) {
			dataSource.getOriginalDataSource().save(element);
		}

		// Every column is written with both index and name, so load can resolve by index and
		// locateVariable can detect a renamed column.
		Element variablesElement = new Element("Variables");
		for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
			Element variableElement = new Element("Variable");
			variableElement.addAttribute(new Attribute("index", Integer.toString(columnIndex)));
			variableElement.addAttribute(new Attribute("name", getTableModel().getColumnName(columnIndex)));
			// Only patterns of the two known format types are written; other formats produce no
			// pattern attribute.
			String formatPattern = getFormatPattern(columnIndex);
			if (formatPattern != null) {
				variableElement.addAttribute(new Attribute("pattern", formatPattern));
			}

			TreeMapField field = getTreeMapField(columnIndex);
			// Store aggregation only on variable level, if it differs from the default
			Aggregation aggregation = getSettings().getFieldSettings(getTreeMapField(columnIndex)).getAggregation();
			// load applies the attribute only when present, so an omitted aggregation falls back
			// to the default on reload.
			if (aggregation != null && aggregation != getSettings().getDefaultFieldSettings().getAggregation()) {
				variableElement.addAttribute(new Attribute("aggregation", aggregation.toString()));
			}

			// Both flags are written for every column, even when they match the defaults.
			variableElement.addAttribute(new Attribute("showPopup", Boolean.toString(getSettings().getShowPopup(field))));
			variableElement.addAttribute(new Attribute("showLabel", Boolean.toString(getSettings().getFieldSettings(getTreeMapField(columnIndex)).getShowTooltipLabel())));

			// Only numeric columns get color bounds; temporal columns, though colored
			// continuously, are not saved. Asking for the map here creates it if it did not exist
			// yet.
			if (TypeUtils.isNumericType(getTreeMapField(columnIndex).getType())) {
				MutableColorMap predefinedColorMap = getPredefinedColorMap(getTreeMapField(columnIndex).getIndex());
				MutableInterval interval = predefinedColorMap.getInterval();
				// The end is saved, not the length; load turns the pair back into start and end
				// minus start.
				variableElement.addAttribute(new Attribute("colorMin", Double.toString(interval.getStart())));
				variableElement.addAttribute(new Attribute("colorMax", Double.toString(interval.getEnd())));
			}

			variablesElement.appendChild(variableElement);
		}
		// Settings are saved after Variables, so a reader sees the per-column data before the
		// configuration that refers to it.
		element.appendChild(variablesElement);

		getSettings().save(element);

		// TreePlot
		try {
			// The element is appended only after both axes resolve, so a failure below leaves no
			// TreePlot element.
			Element treePlotElement = new Element("TreePlot");

			final TreeMapField xTreeMapField = getTreePlotModel().getXVariable().getSelected();
			final TreeMapField yTreeMapField = getTreePlotModel().getYVariable().getSelected();
			// If an axis has no selected field, getIndex throws and the catch below prints the
			// error and skips the tree plot.
			int xIndex = xTreeMapField.getIndex();
			int yIndex = yTreeMapField.getIndex();

			treePlotElement.addAttribute(new Attribute("xIndex", Integer.toString(xIndex)));
			treePlotElement.addAttribute(new Attribute("yIndex", Integer.toString(yIndex)));

			treePlotElement.addAttribute(new Attribute("xName", getTableModel().getColumnName(xIndex)));
			treePlotElement.addAttribute(new Attribute("yName", getTableModel().getColumnName(yIndex)));

			element.appendChild(treePlotElement);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each non-null name selects the first column whose field name equals it; a name with no match
	 * leaves that selection as it was.
	 */
	public void setVariables(String groupByName, String labelName, String backgroundName, String colorName, String sizeName, String heightName) {
		if (groupByName != null) {
			// Matching uses the field's name, not the table's column name, and fields with a null
			// name are skipped.
			for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
				TreeMapField field = getTreeMapField(columnIndex);
				if (field.getName() != null && field.getName().equals(groupByName)) {
					getSettings().getGroupByVariablesSelection().setSelected(field);
					break;
				}
			}
		}

		if (labelName != null) {
			for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
				TreeMapField field = getTreeMapField(columnIndex);

				if (field.getName() != null && field.getName().equals(labelName)) {
					getSettings().getLabelVariablesSelection().setSelected(field);
					break;
				}
			}
		}

		if (backgroundName != null) {
			for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
				TreeMapField field = getTreeMapField(columnIndex);

				if (field.getName() != null && field.getName().equals(backgroundName)) {
					getSettings().getBackgroundVariableSelection().setSelected(field);
					break;
				}
			}
		}

		if (colorName != null) {
			for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
				TreeMapField field = getTreeMapField(columnIndex);

				if (field.getName() != null && field.getName().equals(colorName)) {
					getSettings().getColorVariableSelection().setSelected(field);
					break;
				}
			}
		}

		if (sizeName != null) {
			for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
				TreeMapField field = getTreeMapField(columnIndex);

				if (field.getName() != null && field.getName().equals(sizeName)) {
					getSettings().getSizeVariableSelection().setSelected(field);
					break;
				}
			}
		}

		if (sizeName != null) {
			for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
				TreeMapField field = getTreeMapField(columnIndex);

				if (field.getName() != null && field.getName().equals(sizeName)) {
					getSettings().getSizeVariableSelection().setSelected(field);
					break;
				}
			}
		}

		if (sizeName != null) {
			for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
				TreeMapField field = getTreeMapField(columnIndex);

				if (field.getName() != null && field.getName().equals(sizeName)) {
					getSettings().getSizeVariableSelection().setSelected(field);
					break;
				}
			}
		}

		if (sizeName != null) {
			for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
				TreeMapField field = getTreeMapField(columnIndex);

				if (field.getName() != null && field.getName().equals(sizeName)) {
					getSettings().getSizeVariableSelection().setSelected(field);
					break;
				}
			}
		}

		if (heightName != null) {
			for (int columnIndex = 0; columnIndex < getTableModel().getColumnCount(); columnIndex++) {
				TreeMapField field = getTreeMapField(columnIndex);

				if (field.getName() != null && field.getName().equals(heightName)) {
					getSettings().getHeightVariableSelection().setSelected(field);
					break;
				}
			}
		}
	}

	/**
	 * An in-range index is used only if no name is given or that column has that name.
	 * Otherwise the first column with that name is used, and NoTreeMapField is returned when none
	 * matches. For example, index 3 with name "Sales" while column 3 is "Cost" resolves to the
	 * first column named "Sales".
	 */
	protected TreeMapField locateVariable(int index, String name) {
		// A -1 from convertIndex fails this check and goes straight to the name search.
		if (index >= 0 && index < getTableModel().getColumnCount()) {
			if (name == null || name.equals(getTableModel().getColumnName(index))) {
				return getTreeMapField(index);
			} else {
				if (name != null) {
					for (int i = 0; i < getTableModel().getColumnCount(); i++) {
						if (name.equals(getTableModel().getColumnName(i))) {
							return getTreeMapField(i);
						}
					}
				}
				return new NoTreeMapField();
			}
		} else {
			if (name != null) {
				for (int i = 0; i < getTableModel().getColumnCount(); i++) {
					if (name.equals(getTableModel().getColumnName(i))) {
						return getTreeMapField(i);
					}
				}
			}
			return new NoTreeMapField();
		}
	}

	/**
	 * A missing attribute maps to -1 so callers fall back to lookup by name; a non-numeric value
	 * throws NumberFormatException.
	 */
	protected int convertIndex(String value) {
		if (value != null) {
			return Integer.parseInt(value);
		}
		return -1;
	}

	/**
	 * Replaces the table and its statistics, drops the numeric ranges, reapplies the stored
	 * document, then notifies listeners and schedules a group-by update. The cached fields read
	 * their column through the model. The color maps kept in this class are not rebuilt here, as
	 * the settings and the color map editors hold them. If loading throws IOException or
	 * SQLException, the error is logged and the previous table stays in place.
	 */
	public void reload(Component component) {
		try {
			// The load call runs first, so if it throws, nothing below has changed: table,
			// statistics and ranges stay as before.
			_tableModel = dataSource.getOriginalDataSource().load(component);
			tableStatistics = new TableStatistics(_tableModel);
			// Ranges must be cleared before load reapplies settings, so that later queries read
			// the new table instead of the old values.
			clearNumericRanges();

			// Reapply the stored settings
			if (dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2) != null) {
				load(dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2).getRootElement());
			}

			// Listeners are told of the new table only after the stored settings have been
			// reapplied.
			fireTableModelChanged();
			scheduleUpdateGroupBy();
		} catch (IOException e) {
			Logging.getInstance().process(e);
		} catch (SQLException e) {
			Logging.getInstance().process(e);
		}
	}

	/**
	 * Drops the numeric ranges read from the table that reload replaced; they are read again from
	 * the new table when next asked for.
	 */
	protected void clearNumericRanges() {
		numericMaxes.clear();
		numericMins.clear();
	}

	/**
	 * No range check is made: any index, including one beyond the current column count, gets a
	 * field created and cached.
	 */
	public TreeMapField getTreeMapField(int columnIndex) {
		TreeMapField field;
		if (treeMapFields.containsKey(columnIndex)) {
			field = treeMapFields.get(columnIndex);
		} else {
			field = createTreeMapField(columnIndex);
			treeMapFields.put(columnIndex, field);
		}
		return field;
	}

	/**
	 * Returns null when no column has this exact name; a column whose name is null would make
	 * equals throw here.
	 */
	public TreeMapField getTreeMapField(String name) {
		for (int i = 0; i < _tableModel.getColumnCount(); i++) {
			if (_tableModel.getColumnName(i).equals(name)) {
				return getTreeMapField(i);
			}
		}
		return null;
	}

	public TableModel getTableModel() {
		return _tableModel;
	}

	public int getColumnCount() {
		return _tableModel.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		return _tableModel.getColumnName(columnIndex);
	}

	public Class<?> getColumnClass(int columnIndex) {
		return _tableModel.getColumnClass(columnIndex);
	}

	/**
	 * Null or invalid fields return null without touching the cache.
	 */
	public Double getNumericMax(TreeMapField field) {
		if (field != null && field.isValid()) {

			// containsKey instead of a null check on get, so a column whose statistics had no max
			// is remembered as null and not scanned again.
			if (!numericMaxes.containsKey(field)) {
				final Number max = com.daltevex.helper.TableHelper.getColumnStatistics(_tableModel, field.getIndex()).getMax();
				if (max != null) {
					numericMaxes.put(field, max.doubleValue());
				} else {
					numericMaxes.put(field, null);
				}
			}
			return numericMaxes.get(field);

		} else {
			return null;
		}
	}

	public Double getNumericMin(TreeMapField field) {
		if (field != null && field.isValid()) {

			if (!numericMins.containsKey(field)) {
				final Number min = com.daltevex.helper.TableHelper.getColumnStatistics(_tableModel, field.getIndex()).getMin();
				if (min != null) {
					numericMins.put(field, min.doubleValue());
				} else {
					numericMins.put(field, null);
				}
			}
			return numericMins.get(field);

		} else {
			return null;
		}
	}

	/**
	 * An explicit value replaces the cached one and stays until clearNumericRanges, then the
	 * layout is rescheduled so the new range takes effect.
	 */
	public void setNumericMax(TreeMapField field, double max) {
		numericMaxes.put(field, max);
		scheduleUpdateLayout();
	}

	public void setNumericMin(TreeMapField field, double min) {
		numericMins.put(field, min);
		scheduleUpdateLayout();
	}

	/**
	 * Numeric and temporal fields get the continuous map and all others the qualitative one; both
	 * come from the lazy caches, so the result is shared, not a fresh map.
	 */
	public MutableColorMap createDefaultColorMap(TreeMapField field) {
		if (TypeUtils.isNumericType(field.getType()) || TypeUtils.isTemporalType(field.getType())) {
			return getPredefinedColorMap(field.getIndex());
		} else {
			return getCategoricalColorMap(field.getIndex());
		}
	}

	/**
	 * Returns null both when no format is set and when the format is of another type, so save
	 * writes no pattern in either case.
	 */
	public String getFormatPattern(int columnIndex) {
		Format format = getSettings().getFieldSettings(getTreeMapField(columnIndex)).getFormat();
		if (format != null) {
			if (format instanceof MyDecimalFormat) {
				return ((MyDecimalFormat) format).getPattern();
			} else if (format instanceof MyDateFormat) {
				return ((MyDateFormat) format).getPattern();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Patterns for fields that are neither numeric nor temporal are ignored without notice, so
	 * such a pattern is lost on the next save.
	 */
	public void setFormatPattern(int columnIndex, String pattern) {
		TreeMapField field = getTreeMapField(columnIndex);
		if (TypeUtils.isNumericType(field.getType())) {
			getSettings().getFieldSettings(field).setFormat(new MyDecimalFormat(pattern));
		} else if (TypeUtils.isTemporalType(field.getType())) {
			getSettings().getFieldSettings(field).setFormat(new MyDateFormat(pattern));
		}
	}

	@Override
	public double getSumSize(N node) {
		return super.getSumSize(node);
	}


	/**
	 * Returns the field of the first column whose class is a JTS Geometry or a subclass, or null
	 * if no column qualifies.
	 */
	public TreeMapField<N> getGeometry() {
		TreeMapField treeMapField = null;
		for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
			if (Geometry.class.isAssignableFrom(getColumnClass(columnIndex))) {
				treeMapField = getTreeMapField(columnIndex);
				break;
			}
		}
		return treeMapField;
	}

}
