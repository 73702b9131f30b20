/*
 * Joins two byte arrays into a new array holding all of a's bytes followed by all of b's; neither
 * input may be null.
 */
package mobi.ixvaren.app.pedometer.utils;

public class ByteArrayUtils {
    public static byte[] concat(byte[] a, byte[] b){
        byte[] result=new byte[a.length+b.length];
        for(int i=0;i<result.length;i++){
            if(i<a.length){
                result[i]=a[i];
            }else{
                result[i]=b[i-a.length];
            }
        }
        return result;
    }
}
