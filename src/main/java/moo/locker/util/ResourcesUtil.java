package moo.locker.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import moo.locker.core.App;

/**
 * 리소스 관련 유틸.
 */
@SuppressWarnings("deprecation")
public class ResourcesUtil {

    /**
     * Set by init. Every method except getString(int) needs init to have run first.
     */
    private static Context sContext;
    private static Resources sRes;

    /**
     * @param str 문자열 리소스의 이름으로 값.<br>
     * 다국어 지원을 예상하지 못한 위치에서 다국어 적용을 하기 위해 쓰입니다.
     * @return 입력된 문자열 이름에 해당하는 값을 구하거나 리소스 데이터가 존재하지 않는 경우 이름 자체를 반환합니다.
     */
    public static String getString(String str) {
        // getIdentifier returns 0 when the name is not found. In that case the name itself is
        // returned.
        int id = sRes.getIdentifier(str, "string", sContext.getPackageName());
        return (id == 0) ? str : sRes.getString(id);
    }

    /**
     * @param str 드로어블 리소스의 이름으로 값.<br>
     * 동적으로 리소스 아이디를 구할때 쓰입니다.
     * @return 입력된 문자열 이름에 해당하는 값.
     */
    public static int getDrawable(String str) {
        // Returns 0 when no drawable has this name.
        return sRes.getIdentifier(str, "drawable", sContext.getPackageName());
    }

    public static int getColor(int rid) {
        // From Android M the color resolves against the context theme. Before that, the theme-less
        // call is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return sRes.getColor(rid, sContext.getTheme());
        } else {
            return sRes.getColor(rid);
        }
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(sContext, id);
    }

    public static String getString(int id) {
        // Falls back to the App instance when init has not been called.
        if (sContext != null) {
            return sContext.getString(id);
        } else {
            return App.getInstance().getString(id);
        }
    }

    public static CharSequence getText(int id) {
        return sContext.getText(id);
    }

    public static void init(Context context) {
        ResourcesUtil.sContext = context;
        ResourcesUtil.sRes = context.getResources();
    }

}
