/*
 * Keeps one static int and checks EditText input as an integer from 1 to 16.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import android.widget.EditText;

public class NumberSetting implements UiStrings {
  private static int value;

  public static int getValue()
  {
    return value;
  }

  static int readInput(EditText editText)
  {
    // -1 marks rejected text, e.g. "abc", "0" or "17"; value is not updated here.
    int i = -1;
    if (NumberChecker.isInteger(editText.getText().toString()))
    {
      i = Integer.parseInt(editText.getText().toString());
      if ((i < 1) || (i > 16))
        i = -1;
    }
    return i;
  }

  public static void setValue(int value) {
    NumberSetting.value = value;
  }

  
  
  
}
