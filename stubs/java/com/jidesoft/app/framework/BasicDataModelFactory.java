// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework;

/**
 * Creates the {@link DataModel} for an object the application is asked to open or create. The
 * application asks its factories in the order they were added; subclasses may pass objects that
 * are DataModels already through unchanged.
 */
public class BasicDataModelFactory {

    private final Class<?> dataModelClass;

    /**
     * @param dataModelClass a DataModel class with a public no-argument constructor
     */
    public BasicDataModelFactory(Class<?> dataModelClass) {
        this.dataModelClass = dataModelClass;
    }

    /**
     * Creates an instance of the data model class; a {@link BasicDataModel} gets the object as its
     * criteria and its data.
     */
    public DataModel createDataModel(Object object) throws DataModelException {
        DataModel model;
        try {
            model = (DataModel) dataModelClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DataModelException("Cannot create a " + dataModelClass.getName(), e);
        }
        if (model instanceof BasicDataModel) {
            ((BasicDataModel) model).setCriteria(object);
            ((BasicDataModel) model).setData(object);
        }
        return model;
    }
}
