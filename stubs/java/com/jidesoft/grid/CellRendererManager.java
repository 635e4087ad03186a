// Stand-in for the commercial JIDE class com.jidesoft.grid.CellRendererManager: global registry of table cell renderers per value class and EditorContext.
package com.jidesoft.grid;

import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

/**
 * Global registry of table cell renderers per value class and optional {@link EditorContext}.
 * {@link JideTable}s look up the renderer of each cell here. A lookup tries the cell's context,
 * then the registrations without context; within a context it tries the class, then its
 * superclasses and interfaces (primitive classes are looked up as their wrappers).
 */
public class CellRendererManager {

    private static final Map<EditorContext, Map<Class<?>, TableCellRenderer>> RENDERERS = new HashMap<>();

    private CellRendererManager() {
    }

    /**
     * Registers the default renderers: values as text formatted with the cell's converter context,
     * Booleans as check boxes and Colors as colour swatches.
     */
    public static void initDefaultRenderer() {
        ObjectConverterManager.initDefaultConverter();
        registerRenderer(Object.class, new ContextSensitiveCellRenderer());
        registerRenderer(Boolean.class, new BooleanCheckBoxCellRenderer());
        final ColorCellRenderer colorRenderer = new ColorCellRenderer();
        colorRenderer.setColorValueVisible(false);
        registerRenderer(Color.class, colorRenderer);
    }

    public static void registerRenderer(Class<?> type, TableCellRenderer renderer) {
        registerRenderer(type, renderer, null);
    }

    /**
     * Registers a renderer for values of the type shown in cells with the given context (null: no context).
     */
    public static void registerRenderer(Class<?> type, TableCellRenderer renderer, EditorContext context) {
        RENDERERS.computeIfAbsent(context, c -> new HashMap<>()).put(type, renderer);
    }

    /**
     * Returns the renderer for a value class in a context, or null when none is registered.
     */
    public static TableCellRenderer getRenderer(Class<?> type, EditorContext context) {
        return lookup(RENDERERS, type, context);
    }

    /**
     * Finds the registration for the type (or a supertype) in the context, then without context.
     */
    static <T> T lookup(Map<EditorContext, Map<Class<?>, T>> registry, Class<?> type, EditorContext context) {
        if (type == null) {
            type = Object.class;
        }
        final List<Class<?>> lineage = lineage(type);
        final T found = find(registry.get(context), lineage);
        return found != null || context == null ? found : find(registry.get(null), lineage);
    }

    private static <T> T find(Map<Class<?>, T> byClass, List<Class<?>> lineage) {
        if (byClass != null) {
            for (Class<?> candidate : lineage) {
                final T value = byClass.get(candidate);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * The type, its superclasses each followed by their interfaces, and Object last.
     */
    private static List<Class<?>> lineage(Class<?> type) {
        final Set<Class<?>> result = new LinkedHashSet<>();
        for (Class<?> c = wrap(type); c != null; c = c.getSuperclass()) {
            result.add(c);
            addInterfaces(c, result);
        }
        result.add(Object.class);
        return new ArrayList<>(result);
    }

    private static void addInterfaces(Class<?> type, Set<Class<?>> result) {
        for (Class<?> i : type.getInterfaces()) {
            result.add(i);
            addInterfaces(i, result);
        }
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return Void.class;
    }
}
