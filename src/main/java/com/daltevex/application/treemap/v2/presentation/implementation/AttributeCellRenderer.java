/*
 * Renders tree-map field choices in a list, with an icon chosen by the field's value type and the
 * field's name as text. A cell value may be a single field or an array of fields. An array shows
 * only its first element, with a trailing ellipsis when more follow, and an empty array is shown
 * as the no-field entry. The type tests run in a fixed order, so a type that belongs to several
 * groups gets the icon of the first test it passes.
 */
package com.daltevex.application.treemap.v2.presentation.implementation;

import com.jidesoft.utils.TypeUtils;
import com.daltevex.data.type.HierarchyElement;
import com.daltevex.data.type.series.Series;
import com.daltevex.treemap.NoTreeMapField;
import com.daltevex.treemap.TreeMapField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

public class AttributeCellRenderer extends DefaultListCellRenderer {
  private static final Icon autoIcon = new ImageIcon(AttributeCellRenderer.class.getResource("auto.png"));
  private static final Icon textBoxIcon = new ImageIcon(AttributeCellRenderer.class.getResource("stock_form-text-box-16.png"));
  private static final Icon numericIcon = new ImageIcon(AttributeCellRenderer.class.getResource("stock_form-numerical-field-16.png"));
  private static final Icon dateIcon = new ImageIcon(AttributeCellRenderer.class.getResource("stock_form-date-field-16.png"));
  private static final Icon colorIcon = new ImageIcon(AttributeCellRenderer.class.getResource("stock_filters-pop-art-16.png"));
  private static final Icon seriesIcon = new ImageIcon(AttributeCellRenderer.class.getResource("stock_chart-toggle-title-16.png"));
  private static final Icon helpIcon = new ImageIcon(AttributeCellRenderer.class.getResource("stock_help-chat.png"));
  private static final Icon hierarchyIcon = new ImageIcon(AttributeCellRenderer.class.getResource("sc_dbreportopen.png"));

  public AttributeCellRenderer() {
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object v, int index, boolean isSelected, boolean cellHasFocus) {
    boolean hasMoreValues = false;
    Object value = v;
    // Multiple selections arrive as arrays; for example {a, b} renders as a's icon and a's name
    // followed by ", ...".
    if (value instanceof Object[]) {
      Object[] values = (Object[]) value;
      if (values.length > 0) {
        hasMoreValues = values.length > 1;
        value = values[0];
      } else {
        // An empty array falls back to the no-field entry, so the cell still shows the auto icon.
        value = new NoTreeMapField();
      }
    }

    if (value instanceof TreeMapField) {
      TreeMapField treeMapField = (TreeMapField) value;
      // The superclass call applies the selection and focus colours, font and border; the icon and
      // text it sets are overwritten below.
      Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      JLabel label = ((JLabel) component);
      String text = "";
      if (treeMapField instanceof NoTreeMapField) {
        // The no-field entry shows only the auto icon, with a blank text instead of a field name.
        text = " ";
        label.setIcon(autoIcon);
      } else if (TypeUtils.isNumericType(treeMapField.getType())) {
        label.setIcon(numericIcon);
        text = treeMapField.getName();
      } else if (Color.class.isAssignableFrom(treeMapField.getType())) {
        label.setIcon(colorIcon);
        text = treeMapField.getName();
      } else if (Date.class.isAssignableFrom(treeMapField.getType())) {
        label.setIcon(dateIcon);
        text = treeMapField.getName();
      } else if (Series.class.isAssignableFrom(treeMapField.getType())) {
        label.setIcon(seriesIcon);
        text = treeMapField.getName();
      } else if (Icon.class.isAssignableFrom(treeMapField.getType()) || Image.class.isAssignableFrom(treeMapField.getType())) {
        label.setIcon(helpIcon);
        text = treeMapField.getName();
      } else if (HierarchyElement.class.isAssignableFrom(treeMapField.getType())) {
        label.setIcon(hierarchyIcon);
        text = treeMapField.getName();
      } else {
        // Any type not matched above, such as String, gets the text-box icon.
        label.setIcon(textBoxIcon);
        text = treeMapField.getName();
      }
      if (hasMoreValues) {
        text += ", ...";
      }
      label.setText(text);
      return component;
    } else {
      // Values that are not fields render as a new blank label, without selection colours or any
      // other default renderer setting.
      return new JLabel();
    }

  }

}
