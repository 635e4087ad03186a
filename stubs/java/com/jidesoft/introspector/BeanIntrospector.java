// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.introspector;

import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTableModel;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Makes a {@link PropertyTableModel} of {@link BeanProperty} rows for a bean, one per property
 * that {@link Introspector} finds on the bean class ("class" left out).
 */
public class BeanIntrospector {

    private final BeanInfo beanInfo;

    /**
     * @throws IntrospectionException when the class cannot be introspected
     */
    public BeanIntrospector(Class<?> beanClass) throws IntrospectionException {
        beanInfo = Introspector.getBeanInfo(beanClass);
    }

    /**
     * A model whose properties read and write the given bean.
     */
    public PropertyTableModel<Property> createPropertyTableModel(Object bean) {
        return new PropertyTableModel<>(new ArrayList<Property>(createProperties(beanInfo, "", () -> bean)));
    }

    /**
     * The properties of a type, reading and writing the object the supplier gives at each access;
     * none when the type cannot be introspected.
     */
    static List<BeanProperty> createProperties(Class<?> type, String namePrefix, Supplier<Object> bean) {
        try {
            return createProperties(Introspector.getBeanInfo(type), namePrefix, bean);
        } catch (IntrospectionException e) {
            return new ArrayList<>();
        }
    }

    private static List<BeanProperty> createProperties(BeanInfo info, String namePrefix, Supplier<Object> bean) {
        List<BeanProperty> properties = new ArrayList<>();
        for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
            if (!"class".equals(descriptor.getName())) {
                properties.add(new BeanProperty(namePrefix + descriptor.getName(), descriptor, bean));
            }
        }
        return properties;
    }
}
