package com.belrobex.hoplite.engine.managers;

import com.badlogic.gdx.files.FileHandle;

/**
 * Serialize objects to and from files
 */
public interface FileSerializer {

    /**
     * write serialized representation
     *
     * @param object the object to serialize
     * @param file   destination file
     */
    public void write(Object object, FileHandle file);

    /**
     * read serialized representation
     *
     * @param type Class to load
     * @param file source file
     * @param <T>  type of data to return
     * @return deserialized object
     */
    public <T> T read(Class<T> type, FileHandle file);

}
