/*
 * Carries a user's display name, photo URL, cached photo path, openId and a source code, all final
 * and set by one of two constructors.
 */
package mobi.ixvaren.app.pedometer.events;

/**
 * Logon事件
 */
public class LogonEvent {
    public static final int NORMAL = 0;
    public static final int LIGHT  = 1;
    /** 登录时 要展示的用户名 */
    public final String name;
    /** 服务器上的头像url */
    public final String photoUrl;
    /** 本手机上缓存头像的文件路径 */
    public final String photoFile;
    /** 登录来源:正常登录 0 , 点亮城市登录 1 */
    public final int from;
    /** 用户的openId */
    public final String openId;

    public LogonEvent(String name,String photoUrl,String photoFile,int from,String openId){
        this.name=name;
        this.photoUrl=photoUrl;
        this.photoFile=photoFile;
        this.from = from;
        this.openId = openId;
    }
    /**
     * The shorter constructor passes 0 for from, so the event counts as coming from the NORMAL
     * source.
     */
    public LogonEvent(String name,String photoUrl,String photoFile,String openId){
        this(name,photoUrl,photoFile, 0,openId);
    }
}
