/*
 * Holds a treemap's field settings as single-value selections, each starting at a factory default
 * or a fixed color, and ties them to the base-class properties. The constructor first sets label,
 * header and tooltip layout. It then builds one coordinator per selection that reads and writes
 * the matching property. Last, it wraps six selections in combo box models whose choice lists come
 * from the same factories. A combo box pick and a setter call both reach the same selection
 * objects. reset restores the factory defaults and the fixed colors used at construction, and sets
 * border thickness to 0.5.
 */
package com.daltevex.treemap.v2.settings;

import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.daltevex.selection.swing.SingleSelectionComboBoxModel;
import com.daltevex.treemap.Aggregation;
import com.daltevex.treemap.Algorithm;
import com.daltevex.treemap.DefaultTreeMapFieldSettings;
import com.daltevex.treemap.EnhancedJLabel;
import com.daltevex.treemap.Labeling;
import com.daltevex.treemap.LabelingFactory;
import com.daltevex.treemap.Nesting;
import com.daltevex.treemap.NestingFactory;
import com.daltevex.treemap.Ordering;
import com.daltevex.treemap.OrderingFactory;
import com.daltevex.treemap.Scale;
import com.daltevex.treemap.ScaleFactory;
import com.daltevex.treemap.v2.model.SingleSelectionSettingsCoordinator;
import com.daltevex.treemap.v2.settings.aggregation.MAggregationFactory;
import com.daltevex.treemap.v2.settings.algorithm.MAlgorithmFactory;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ComboBoxModel;
import javax.swing.SwingConstants;

/**
 * Adds to the base settings the selection objects and Swing combo box models that controls can
 * bind to.
 */
public class DefaultMTreeMapFieldSettings extends DefaultTreeMapFieldSettings implements MTreeMapFieldSettings {

    /**
     * Each selection is created in a field initializer, which runs before the constructor body, so
     * the getters called in the constructor already return these objects.
     */
    protected final MutableSingleSelection<Algorithm> algorithm = new SimpleSingleSelection<Algorithm>(MAlgorithmFactory.getInstance().getDefault());
    protected final MutableSingleSelection<Aggregation> aggregation = new SimpleSingleSelection<Aggregation>(MAggregationFactory.getInstance().getDefault());
    protected final MutableSingleSelection<Scale> scale = new SimpleSingleSelection<Scale>(ScaleFactory.getInstance().getDefault());
    protected final MutableSingleSelection<Nesting> nesting = new SimpleSingleSelection<Nesting>(NestingFactory.getInstance().getDefault());
    protected final MutableSingleSelection<Ordering> ordering = new SimpleSingleSelection<Ordering>(OrderingFactory.getInstance().getDefault());
    protected final MutableSingleSelection<Labeling> labeling = new SimpleSingleSelection<Labeling>(LabelingFactory.getInstance().getDefault());
    /**
     * Built with no starting value, unlike most other selections; reset instead applies
     * getDefaultLabelingFont through setLabelingFont.
     */
    protected final MutableSingleSelection<Font> labelingFont = new SimpleSingleSelection<Font>();
    protected final MutableSingleSelection<Color> labelingForegroundColor = new SimpleSingleSelection<Color>(new Color(32, 32, 32));
    /**
     * Starts as null, and reset likewise passes null to setLabelingEffectColor, the property this
     * selection is paired with in the constructor.
     */
    protected final MutableSingleSelection<Color> labelingBackgroundColor = new SimpleSingleSelection<Color>(null);
    protected final MutableSingleSelection<Font> headerFont = new SimpleSingleSelection<Font>();
    protected final MutableSingleSelection<Color> headerForegroundColor = new SimpleSingleSelection<Color>(new Color(64, 64, 64));
    /**
     * Header effect and header background start with the same grey (128, 128, 128), the values
     * reset applies again.
     */
    protected final MutableSingleSelection<Color> headerEffectColor = new SimpleSingleSelection<Color>(new Color(128, 128, 128));
    protected final MutableSingleSelection<Color> headerBackgroundColor = new SimpleSingleSelection<Color>(new Color(128, 128, 128));
    protected final MutableSingleSelection<Color> borderColor = new SimpleSingleSelection<Color>(new Color(96, 96, 96));

    public DefaultMTreeMapFieldSettings() {
        // Label text is placed top-left and clipped with a minimum of 1 character to display;
        // headers use the same rules but are centred horizontally.
        setLabelingHorizontalAlignment(SwingConstants.LEFT);
        setLabelingVerticalAlignment(SwingConstants.TOP);
        setLabelingRendering(EnhancedJLabel.Rendering.Clip);
        setLabelingMinimumCharactersToDisplay(1);

        setHeaderHorizontalAlignment(SwingConstants.CENTER);
        setHeaderVerticalAlignment(SwingConstants.TOP);
        setHeaderRendering(EnhancedJLabel.Rendering.Clip);
        setHeaderMinimumCharactersToDisplay(1);

        // Tooltips wrap words instead of clipping like labels and headers.
        setTooltipRendering(EnhancedJLabel.Rendering.WordWrap);

      // Each anonymous coordinator receives this object, a property name and one selection. It
      // implements get and set by calling this class's matching accessor, reached through
      // DefaultMTreeMapFieldSettings.this because a plain this inside the anonymous class means
      // the coordinator. None of the coordinators is kept in a field.
      new SingleSelectionSettingsCoordinator<Algorithm>(this, "algorithm", getAlgorithmSelection()) {
        @Override
        public Algorithm get() {
          return DefaultMTreeMapFieldSettings.this.getAlgorithm();
        }

        @Override
        public void set(Algorithm value) {
          DefaultMTreeMapFieldSettings.this.setAlgorithm(value);
        }
      };
      new SingleSelectionSettingsCoordinator<Aggregation>(this, "aggregation", getAggregationSelection()) {
        @Override
        public Aggregation get() {
          return DefaultMTreeMapFieldSettings.this.getAggregation();
        }

        @Override
        public void set(Aggregation value) {
          DefaultMTreeMapFieldSettings.this.setAggregation(value);
        }
      };
      new SingleSelectionSettingsCoordinator<Scale>(this, "scale", getScaleSelection()) {
        @Override
        public Scale get() {
          return DefaultMTreeMapFieldSettings.this.getScale();
        }

        @Override
        public void set(Scale value) {
          DefaultMTreeMapFieldSettings.this.setScale(value);
        }
      };
      new SingleSelectionSettingsCoordinator<Nesting>(this, "nesting", getNestingSelection()) {
        @Override
        public Nesting get() {
          return DefaultMTreeMapFieldSettings.this.getNesting();
        }

        @Override
        public void set(Nesting value) {
          DefaultMTreeMapFieldSettings.this.setNesting(value);
        }
      };
      new SingleSelectionSettingsCoordinator<Ordering>(this, "ordering", getOrderingSelection()) {
        @Override
        public Ordering get() {
          return DefaultMTreeMapFieldSettings.this.getOrdering();
        }

        @Override
        public void set(Ordering value) {
          DefaultMTreeMapFieldSettings.this.setOrdering(value);
        }
      };
      // Font selections are coordinated like the category selections, so header and labeling fonts
      // follow the same get/set path.
      new SingleSelectionSettingsCoordinator<Font>(this, "headerFont", getHeaderFontSelection()) {
        @Override
        public Font get() {
          return DefaultMTreeMapFieldSettings.this.getHeaderFont();
        }

        @Override
        public void set(Font value) {
          DefaultMTreeMapFieldSettings.this.setHeaderFont(value);
        }
      };
      // Property names here drop the Color suffix of the selection getters, e.g. headerForeground
      // pairs with getHeaderForegroundColorSelection.
      new SingleSelectionSettingsCoordinator<Color>(this, "headerForeground", getHeaderForegroundColorSelection()) {
        @Override
        public Color get() {
          return DefaultMTreeMapFieldSettings.this.getHeaderForeground();
        }

        @Override
        public void set(Color value) {
          DefaultMTreeMapFieldSettings.this.setHeaderForeground(value);
        }
      };
      new SingleSelectionSettingsCoordinator<Color>(this, "headerEffectColor", getHeaderEffectColorSelection()) {
        @Override
        public Color get() {
          return DefaultMTreeMapFieldSettings.this.getHeaderEffectColor();
        }

        @Override
        public void set(Color value) {
          DefaultMTreeMapFieldSettings.this.setHeaderEffectColor(value);
        }
      };
      new SingleSelectionSettingsCoordinator<Color>(this, "headerBackground", getHeaderBackgroundColorSelection()) {
        @Override
        public Color get() {
          return DefaultMTreeMapFieldSettings.this.getHeaderBackground();
        }

        @Override
        public void set(Color value) {
          DefaultMTreeMapFieldSettings.this.setHeaderBackground(value);
        }
      };
      new SingleSelectionSettingsCoordinator<Labeling>(this, "labeling", getLabelingSelection()) {
        @Override
        public Labeling get() {
          return DefaultMTreeMapFieldSettings.this.getLabeling();
        }

        @Override
        public void set(Labeling value) {
          DefaultMTreeMapFieldSettings.this.setLabeling(value);
        }
      };
      new SingleSelectionSettingsCoordinator<Font>(this, "labelingFont", getLabelingFontSelection()) {
        @Override
        public Font get() {
          return DefaultMTreeMapFieldSettings.this.getLabelingFont();
        }

        @Override
        public void set(Font value) {
          DefaultMTreeMapFieldSettings.this.setLabelingFont(value);
        }
      };
      new SingleSelectionSettingsCoordinator<Color>(this, "labelingForeground", getLabelingForegroundColorSelection()) {
        @Override
        public Color get() {
          return DefaultMTreeMapFieldSettings.this.getLabelingForeground();
        }

        @Override
        public void set(Color value) {
          DefaultMTreeMapFieldSettings.this.setLabelingForeground(value);
        }
      };
      // The labeling background selection is paired with the labelingEffectColor property, so its
      // value is read and written through getLabelingEffectColor and setLabelingEffectColor.
      new SingleSelectionSettingsCoordinator<Color>(this, "labelingEffectColor", getLabelingBackgroundColorSelection()) {
        @Override
        public Color get() {
          return DefaultMTreeMapFieldSettings.this.getLabelingEffectColor();
        }

        @Override
        public void set(Color value) {
          DefaultMTreeMapFieldSettings.this.setLabelingEffectColor(value);
        }
      };
      // Border color is the last coordinated property; border thickness gets no coordinator and is
      // exposed as an interval instead.
      new SingleSelectionSettingsCoordinator<Color>(this, "borderColor", getBorderColorSelection()) {
        @Override
        public Color get() {
          return DefaultMTreeMapFieldSettings.this.getBorderColor();
        }

        @Override
        public void set(Color value) {
          DefaultMTreeMapFieldSettings.this.setBorderColor(value);
        }
      };

      // The combo models are built after the coordinators and each receives one selection plus its
      // factory's list of choices. The final model fields declared further down must be assigned
      // exactly once here, as Java requires of final fields in every constructor.
      algorithmModel = new SingleSelectionComboBoxModel(getAlgorithmSelection(), MAlgorithmFactory.getInstance().getAlgorithms());
      aggregationModel = new SingleSelectionComboBoxModel(getAggregationSelection(), MAggregationFactory.getInstance().getAggregations());
      scaleModel = new SingleSelectionComboBoxModel(getScaleSelection(), ScaleFactory.getInstance().getScales());
      nestingModel = new SingleSelectionComboBoxModel(getNestingSelection(), NestingFactory.getInstance().getNestings());
      orderingModel = new SingleSelectionComboBoxModel(getOrderingSelection(), OrderingFactory.getInstance().getOrderings());
      labelingModel = new SingleSelectionComboBoxModel(getLabelingSelection(), LabelingFactory.getInstance().getLabelings());
    }

    /**
     * Returns the borderThickness field inherited from the base class, so callers get the mutable
     * interval itself and changes through it act on these settings.
     */
    public MutableBoundedInterval getBorderThicknessInterval() {
      return borderThickness;
    }

    /**
     * Category selections are reset directly with setSelected on their selection objects, while
     * fonts, colors and thickness go through inherited setters. The colors match the field initial
     * values, e.g. labeling foreground (32, 32, 32), header foreground (64, 64, 64) and border
     * (96, 96, 96).
     */
    public void reset() {
        algorithm.setSelected(MAlgorithmFactory.getInstance().getDefault());
        aggregation.setSelected(MAggregationFactory.getInstance().getDefault());
        scale.setSelected(ScaleFactory.getInstance().getDefault());
        nesting.setSelected(NestingFactory.getInstance().getDefault());
        ordering.setSelected(OrderingFactory.getInstance().getDefault());
        labeling.setSelected(LabelingFactory.getInstance().getDefault());
        setLabelingFont(getDefaultLabelingFont());
        setLabelingForeground(new Color(32, 32, 32));
        setLabelingEffectColor(null);
        setHeaderFont(getDefaultHeaderFont());
        setHeaderForeground(new Color(64, 64, 64));
        setHeaderBackground(new Color(128, 128, 128));
        setHeaderEffectColor(new Color(128, 128, 128));
        setBorderColor(new Color(96, 96, 96));
        setBorderThickness(0.5);
    }

    /**
     * The selection getters return the field objects themselves, so a caller that changes a
     * returned selection changes these settings.
     */
    public MutableSingleSelection<Algorithm> getAlgorithmSelection() {
        return algorithm;
    }

    public MutableSingleSelection<Aggregation> getAggregationSelection() {
        return aggregation;
    }

    public MutableSingleSelection<Scale> getScaleSelection() {
      return scale;
    }

    public MutableSingleSelection<Nesting> getNestingSelection() {
      return nesting;
    }

    public MutableSingleSelection<Ordering> getOrderingSelection() {
      return ordering;
    }

    public MutableSingleSelection<Labeling> getLabelingSelection() {
      return labeling;
    }

    public MutableSingleSelection<Font> getLabelingFontSelection() {
      return labelingFont;
    }

    public MutableSingleSelection<Color> getLabelingForegroundColorSelection() {
      return labelingForegroundColor;
    }

    public MutableSingleSelection<Color> getLabelingBackgroundColorSelection() {
      return labelingBackgroundColor;
    }

    public MutableSingleSelection<Font> getHeaderFontSelection() {
      return headerFont;
    }

    public MutableSingleSelection<Color> getHeaderForegroundColorSelection() {
      return headerForegroundColor;
    }

    public MutableSingleSelection<Color> getHeaderEffectColorSelection() {
      return headerEffectColor;
    }

    public MutableSingleSelection<Color> getHeaderBackgroundColorSelection() {
      return headerBackgroundColor;
    }

    public MutableSingleSelection<Color> getBorderColorSelection() {
      return borderColor;
    }

  /**
   * Each model is assigned once in the constructor and pairs one selection with the matching
   * factory's list of choices.
   */
  private final ComboBoxModel algorithmModel;
  private final ComboBoxModel aggregationModel;
  private final ComboBoxModel scaleModel;
  private final ComboBoxModel nestingModel;
  private final ComboBoxModel orderingModel;
  private final ComboBoxModel labelingModel;

  /**
   * Returns the same model on every call, so several views bound to it share one selection.
   */
  public ComboBoxModel getAlgorithmModel() {
    return algorithmModel;
  }

  public ComboBoxModel getAggregationModel() {
    return aggregationModel;
  }

  public ComboBoxModel getScaleModel() {
    return scaleModel;
  }

  public ComboBoxModel getNestingModel() {
    return nestingModel;
  }

  public ComboBoxModel getOrderingModel() {
    return orderingModel;
  }

  public ComboBoxModel getLabelingModel() {
    return labelingModel;
  }

  /**
   * Overrides only to call the base implementation with the same arguments.
   */
  @Override
  public void setProperty(String propertyName, Object value) {
    super.setProperty(propertyName, value);
  }
}
