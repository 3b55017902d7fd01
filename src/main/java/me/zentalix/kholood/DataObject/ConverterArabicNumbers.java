/*
 * Pairs a count with three word forms (singular, dual, plural) and builds a label such as "3 "
 * followed by the plural form. translateNumber separately renders an int in the ar-EG locale's
 * number format, and falls back to plain digits if that throws.
 */
package me.zentalix.kholood.DataObject;

import java.text.NumberFormat;
import java.util.Locale;

public class ConverterArabicNumbers {
    int number = 0;
    String result = "";
    String singular = "";
    String twice = "";
    String plural = "";

    public ConverterArabicNumbers(int number, String singular, String twice, String plural) {
        this.singular = singular;
        this.twice = twice;
        this.plural = plural;
        this.number = number;
    }
    /**
     * Works on its argument, not on the stored number field.
     */
    public String translateNumber(int number){
        String result = "";
        try {
            NumberFormat nf = NumberFormat.getInstance(new Locale("ar","EG"));
            result = nf.format(number);
        } catch (Exception e) {
            result = String.valueOf(number);
        }
        return result;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Picks the word by count. 1 takes the singular, 2 the dual form, and 3 through 10 the plural;
     * anything else, such as 0, 11 and up, or a negative, falls back to the singular. For example,
     * number 2 yields "2 " followed by twice. The number is written in plain digits, not through
     * translateNumber.
     */
    public String getResult() {
        switch (number){
            case 1:
                return String.valueOf(number) + " "+ singular;
            case 2:
                return String.valueOf(number) + " "+ twice;
            case 3:
                return String.valueOf(number) + " "+ plural;
            case 4:
                return String.valueOf(number) + " "+ plural;
            case 5:
                return String.valueOf(number) + " "+ plural;
            case 6:
                return String.valueOf(number) + " "+ plural;
            case 7:
                return String.valueOf(number) + " "+ plural;
            case 8:
                return String.valueOf(number) + " "+ plural;
            case 9:
                return String.valueOf(number) + " "+ plural;
            case 10:
                return String.valueOf(number) + " "+ plural;
        }
        return String.valueOf(number) + " "+ singular;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
