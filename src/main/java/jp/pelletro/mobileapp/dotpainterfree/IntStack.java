/*
 * Holds a current int and one saved value: push saves the old top, and restore brings back only
 * the most recent save.
 */
package jp.pelletro.mobileapp.dotpainterfree;

public class IntStack {
    private static int top, previous;

    static int peek() { return top; } // 現在の値を取得

    static void setTop(int t) { top = t; } // 現在の値を設定

    static void restore() { top = previous; } // 直前の値に戻す

    // 現在の値を退避してから設定
    static void push(int t) {
        previous = top;
        top = t;
    }
}
