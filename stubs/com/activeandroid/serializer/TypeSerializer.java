package com.activeandroid.serializer;

/**
 * Stand-in for ActiveAndroid's TypeSerializer (the library is not served here): converts a field
 * type the ORM cannot store directly (getDeserializedType) to a storable one (getSerializedType:
 * byte[], String, Integer, Long, Float, Double or Boolean) and back. Serializers are registered by
 * class name in the manifest meta-data "AA_SERIALIZERS" (comma-separated); see ActiveAndroid.
 */
public abstract class TypeSerializer {
    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);
}
