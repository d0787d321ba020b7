/*
 * Holds app-wide static constants: server endpoint URLs, message strings, integer event and result
 * codes, and storage directory paths. The directory paths are assembled once, when the class is
 * first initialized, from the external storage root and STORE_DIR_NAME. The int codes all differ
 * from one another, so they can share one switch or one request-code space without colliding.
 */
package com.jalbetia.ulife.util;

import android.os.Environment;

/**
 * 公共常量
 */

public class CommonUtils {
    /**
     * Message strings here are literals in code rather than string resources, so the resource
     * system does not localize them.
     */
    public static final String CANCELOPERATE = "取消操作";



    /**
     * Every endpoint URL in this class points at the same admin.php script with c=Api. Each one
     * differs from the others only in its a= query value.
     */
    public static final String SEARCHUSERURL = "https://api.example/admin.php?c=Api&a=searchUser";
    public static final String EXCEPTION_TIP = "返回数据异常，请稍后再试";


    public static final String CANCELCOOPERATEURL = "https://api.example/admin.php?c=Api&a=cancelCooperate";
    public static final String COOPERATELISTURL = "https://api.example/admin.php?c=Api&a=cooperateList";
    public static final String COPUBLISHURL = "https://api.example/admin.php?c=Api&a=copublish";


    public static final String ABOUTUSURL = "https://api.example/admin.php?c=Api&a=aboutUs";
    public static final String ADDCOMMONURL = "https://api.example/admin.php?c=Api&a=addCommon";
    public static final String HASBUSINESSURL = "https://api.example/admin.php?c=Api&a=hasBusiness";
    public static final String MASTERURL = "https://api.example/admin.php?c=Api&a=master";

    public static final String ALTERINFOURL = "https://api.example/admin.php?c=Api&a=alterInformation";
    public static final String CHECKINFOURL = "https://api.example/admin.php?c=Api&a=checkInfo";
    public static final String CHECKUSERNAMEURL = "https://api.example/admin.php?c=Api&a=checkUserName";
    public static final String JOINURL = "https://api.example/admin.php?c=Api&a=join";


    public static final String ATTENTIONURL = "https://api.example/admin.php?c=Api&a=attention";
    public static final String MYINFORMATIONURL = "https://api.example/admin.php?c=Api&a=myInformation";
    public static final String ATTENTIONLISTURL = "https://api.example/admin.php?c=Api&a=attentionList";

    public static final String CHANGEVALUEURL = "https://api.example/admin.php?c=Api&a=changeValue";
    public static final String CHECKVERIFYURL = "https://api.example/admin.php?c=Api&a=checkVerify";
    public static final String SENDVERIFYURL = "https://api.example/admin.php?c=Api&a=sendVerify";


    public static final String GETINFORMATIONURL = "https://api.example/admin.php?c=Api&a=getInformation";
    public static final String INFORMATIONDETAILURL = "https://api.example/admin.php?c=Api&a=informationDetail";

    public static final String COMMONLISTURL = "https://api.example/admin.php?c=Api&a=commonList";
    public static final String COMMUSERURL = "https://api.example/admin.php?c=Api&a=commonUser";

    public static final String DELETECOMMONURL = "https://api.example/admin.php?c=Api&a=deleteCommon";
    public static final String DELETEINFORMATIONURL = "https://api.example/admin.php?c=Api&a=deleteInformation";
    public static final String DELETEUSERURL = "https://api.example/admin.php?c=Api&a=deleteUser";

    public static final String CHECKVERSIONURL = "https://api.example/admin.php?c=Api&a=checkVersion";
    public static final String CODETAILURL = "https://api.example/admin.php?c=Api&a=codetail";
    public static final String COMMENTURL = "https://api.example/admin.php?c=Api&a=comment";
    public static final String COMMENTLISTURL = "https://api.example/admin.php?c=Api&a=commentList";
    public static final String DELETECOMMENTURL = "https://api.example/admin.php?c=Api&a=deleteComment";
    public static final String DETAILURL = "https://api.example/admin.php?c=Api&a=detail";
    public static final String FORBIDUSERURL = "https://api.example/admin.php?c=Api&a=forbiddenUser";
    public static final String FORBITCOMMENTURL = "https://api.example/admin.php?c=Api&a=forbitComment";
    public static final String FORBITPUBLISHURL = "https://api.example/admin.php?c=Api&a=forbitPublish";

    public static final String CONTACTURL = "https://api.example/admin.php?c=Api&a=contact";
    public static final String DELETEMSGURL = "https://api.example/admin.php?c=Api&a=deleteMsg";
    public static final String INSTRUCTIONURL = "https://api.example/admin.php?c=Api&a=instruction";
    public static final String LOGINURL = "https://api.example/admin.php?c=Api&a=login";
    public static final String LOGOUTURL = "https://api.example/admin.php?c=Api&a=logout";
    public static final String MSGLISTURL = "https://api.example/admin.php?c=Api&a=msgList";
    public static final String ORDERPAYURL = "https://api.example/admin.php?c=Api&a=orderPay";
    public static final String PUBLISHMSGURL = "https://api.example/admin.php?c=Api&a=publishMsg";
    public static final String REGISTERURL = "https://api.example/admin.php?c=Api&a=register";
    public static final String RESETPWDURL = "https://api.example/admin.php?c=Api&a=resetPwd";
    public static final String SETREMARKURL = "https://api.example/admin.php?c=Api&a=setRemark";
    public static final String UPDATEPWDURL = "https://api.example/admin.php?c=Api&a=updatePwd";
    public static final String USERMSGLISTURL = "https://api.example/admin.php?c=Api&a=userMsgList";


    public static final String DELETEURL = "https://api.example/admin.php?c=Api&a=delete";
    public static final String DELETENOTICEURL = "https://api.example/admin.php?c=Api&a=deleteNotice";
    public static final String NOTICEDETAILURL = "https://api.example/admin.php?c=Api&a=noticeDetail";
    public static final String NOTICEURL = "https://api.example/admin.php?c=Api&a=notice";
    public static final String PUBLISHURL = "https://api.example/admin.php?c=Api&a=publish";
    public static final String UPLOADIMGURL = "https://api.example/admin.php?c=Api&a=uploadImg";
    public static final String UPLOADHEADIMAGEURL = "https://api.example/admin.php?c=Api&a=uploadHeadImage";
    public static final String WRITEBACKURL = "https://api.example/admin.php?c=Api&a=writeBack";
    public static final String PUSHSETURL = "https://api.example/admin.php?c=Api&a=pushSet";
    /**
     * BASEURL has no trailing slash, and IMGPATH starts and ends with one. Joining them therefore
     * yields the host followed by /ULife/ with exactly one slash at each join.
     */
    public static final String BASEURL = "http://api.example";
    public static final String IMGPATH = "/ULife/";
    /**
     * The selector with spaces before img is a descendant combinator, so the rule matches every
     * img nested inside any element.
     */
    public static final String WEB_STYLE = "<style>*    img {display: block;width:100%;} </style>";// img标签设置宽度100%，使图片自适应


    /**
     * These codes share no value with each other or with the codes further down, which keeps them
     * usable as keys in one switch.
     */
    public static final int DEL_COOPER_INFO = 1031;
    public static final int DEL_WAIT_INFO = 1030;
    public static final int CLICK_DOWN = 1026;
    public static final int CLICK_AVATOR = 1024;//点击头像
    public static final int CLICK_MORE_DEL = 1025;//多条item删除时的点击事件操作
    public static final int ALTER_NAME = 222;//修改姓名
    public static final int ALTER_AVATAR = 1050;//修改头像

    /**
     * Not final, but it is read only while the static fields below are initialized. Assigning it
     * later leaves BASE_DIR, IMAGE_CACHE and the other derived paths unchanged.
     */
    public static String STORE_DIR_NAME = "ulife/cache";

    public static final String DOWN_SUCCESS = "下载成功";

    public static final String HASDOWN_SUCCESS = "maybe the file has downloaded completely";



    public static final int POP_CITY_RETURN = 51;
    public static final int BAIDU_CITY_RETURN = 41;
    public static final int BAIDU_CITY_RETURN_FAIL = 42;


    /**
     * Evaluated once at class initialization, by concatenating the storage File's string form. It
     * must stay declared after STORE_DIR_NAME, because Java rejects a forward reference to that
     * field here. With a storage root of /sdcard, BASE_DIR becomes /sdcard/ulife/cache with no
     * trailing slash, which is why the paths below add their own leading slash. IMAGE_CACHE is the
     * exception: it is built from STORE_DIR_NAME alone, so it is the relative path
     * ulife/cache/image. Unlike the other directories, it has no trailing slash.
     */
    public static String BASE_DIR = Environment.getExternalStorageDirectory() + "/" + STORE_DIR_NAME;
    /**
     * 缓存用户的图片
     **/
    public static String IMAGE_DIR = BASE_DIR + "/image/";
    /**
     * 缓存文件夹
     **/
    public static String IMAGE_CACHE = STORE_DIR_NAME + "/image";
    /**
     * 缓存热搜索关键字文件夹
     **/
    public static String HOT_KEY_DIR = BASE_DIR + "/hotkey/";

    /**
     * 缓存网络数据的文件夹
     **/
    public static String CACHE_HTTP_DATA_DIR = BASE_DIR + "/cachehttp/";

    /**
     * 缓存临时文件的文件夹
     **/
    public static String TMP_FILE = BASE_DIR + "/temp/";

    /**
     * log文件夹
     **/
    public static String LOG_FILE = BASE_DIR + "/log/";


}
