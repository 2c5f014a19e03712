/*
 * A small stand-in for the opensource.jpinyin library, written from this app's calls. It keeps
 * only getShortPinyin and hands it on to the served jpinyin 1.0 (com.github.stuxuhai.jpinyin),
 * whose getShortPinyin throws no checked exception.
 */
package opensource.jpinyin;

public class PinyinHelper {

    /**
     * 取每个汉字拼音的首字母，例如 "张三" -> "zs"；其他字符原样保留。
     */
    public static String getShortPinyin(String str) {
        return com.github.stuxuhai.jpinyin.PinyinHelper.getShortPinyin(str);
    }
}
