// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.introspector;

import com.jidesoft.grid.Property;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * {@link Property} backed by a bean getter and setter. The value is read from and written to the
 * bean each time, so the row always shows the bean's current state; without a setter the
 * property is not editable. With auto-introspection on, the properties of the value's type
 * become nested properties (named "parent.child") that read and write the current value.
 */
public class BeanProperty extends Property {

    private final PropertyDescriptor descriptor;

    private final Supplier<Object> bean;

    private boolean autoIntrospect;

    private List<BeanProperty> subProperties;

    /**
     * @param name       the property's name
     * @param descriptor the bean property read and written
     * @param bean       gives the bean the property belongs to, at each read and write
     */
    BeanProperty(String name, PropertyDescriptor descriptor, Supplier<Object> bean) {
        super(name, description(descriptor), descriptor.getPropertyType() != null ? descriptor.getPropertyType() : Object.class);
        this.descriptor = descriptor;
        this.bean = bean;
        setDisplayName(descriptor.getDisplayName());
    }

    /**
     * The getter, or null for a write-only property.
     */
    public Method getReadMethod() {
        return descriptor.getReadMethod();
    }

    /**
     * Whether the properties of the value's type are shown as nested properties.
     */
    public void setAutoIntrospect(boolean autoIntrospect) {
        this.autoIntrospect = autoIntrospect;
    }

    /**
     * The bean's current value, or null when there is no getter or no bean.
     */
    @Override
    public Object getValue() {
        Method read = descriptor.getReadMethod();
        Object target = bean.get();
        return read == null || target == null ? null : invoke(read, target);
    }

    /**
     * Writes the value to the bean and fires a "value" change; does nothing without a setter or
     * bean (the property is then not editable).
     */
    @Override
    public void setValue(Object value) {
        Method write = descriptor.getWriteMethod();
        Object target = bean.get();
        if (write != null && target != null) {
            Object old = getValue();
            invoke(write, target, value);
            firePropertyChange("value", old, value);
        }
    }

    /**
     * Editable as set, and only with a setter.
     */
    @Override
    public boolean isEditable() {
        return super.isEditable() && descriptor.getWriteMethod() != null;
    }

    /**
     * With auto-introspection on, the properties of the value's type (made once, on first use);
     * otherwise none.
     */
    @Override
    protected List<? extends Property> getSubProperties() {
        if (!autoIntrospect) {
            return Collections.emptyList();
        }
        if (subProperties == null) {
            subProperties = BeanIntrospector.createProperties(getType(), getName() + ".", this::getValue);
        }
        return subProperties;
    }

    private static String description(PropertyDescriptor descriptor) {
        String description = descriptor.getShortDescription();
        // The descriptor answers its display name when it has no description of its own.
        return description == null || description.equals(descriptor.getDisplayName()) ? null : description;
    }

    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot access " + method, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(method + " failed", cause);
        }
    }
}
