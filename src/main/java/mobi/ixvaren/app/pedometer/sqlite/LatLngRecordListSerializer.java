/*
 * Lets ActiveAndroid keep a List<LatLngRecord> in one column as gzip-compressed UTF-8 JSON bytes:
 * serialize turns the list into JSON with Gson and compresses it, and deserialize reverses both
 * steps. Both methods are synchronized on the serializer and share one Gson instance, and both
 * return null instead of throwing on null input or failure.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import mobi.ixvaren.app.pedometer.beans.LatLngRecord;

public final class LatLngRecordListSerializer extends TypeSerializer {
    private Gson gson;
    public LatLngRecordListSerializer(){
        // Complex map key serialization writes maps with non-string keys as arrays of key/value
        // pairs instead of using the keys' toString form.
        gson=new GsonBuilder().enableComplexMapKeySerialization().create();
    }

    @Override
    public synchronized Object deserialize(Object data) {

        if(data==null){
            return null;
        }
        try {
            byte[] jsonByteArray = (byte[])data;
            byte [] throwawayBuffer = new byte[256];
            int bytesInBuffer;

            ByteArrayOutputStream binaryOutputStream = new ByteArrayOutputStream();
            GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(jsonByteArray));

            // Copies the inflated stream in 256-byte chunks until read returns -1 at the end of
            // the gzip data.
            while((bytesInBuffer = gzipInputStream.read(throwawayBuffer)) >= 0) {
                binaryOutputStream.write(throwawayBuffer, 0, bytesInBuffer);
            }
            binaryOutputStream.close();
            gzipInputStream.close();
            String json = new String(binaryOutputStream.toByteArray(), StandardCharsets.UTF_8);

            return gson.fromJson(json,new TypeToken<List<LatLngRecord>>(){}.getType());
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public Class<?> getDeserializedType() {
        return List.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return byte[].class;
    }

    @Override
    public synchronized Object serialize(Object data) {

        if(data==null){
            return null;
        }
        String json=gson.toJson(data);
        // An empty JSON string is stored as null rather than as a compressed empty payload.
        if(json==null || json.length()<=0){
            return null;
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream stream = new GZIPOutputStream(byteArrayOutputStream);
            stream.write(json.getBytes(StandardCharsets.UTF_8));
            // The gzip stream must be closed before toByteArray, since closing writes the
            // remaining compressed data and the trailer.
            stream.close();

            return byteArrayOutputStream.toByteArray();
        }catch(Exception e){
            return null;
        }
    }

}
