/*
 * isInteger is true only when Integer.parseInt accepts the text: a decimal integer with an
 * optional sign within int range. So "1.5" and "3000000000" give false.
 */
package jp.pelletro.mobileapp.dotpainterfree;

/*
数値チェック用クラス
*/
public class NumberChecker {
    static boolean isInteger(String s) { // 正しい整数かどうか
        boolean flag = false;
        try {
            Integer.parseInt(s);
            flag = true;
        } catch(NumberFormatException e) {}
        return flag;
    }
}
