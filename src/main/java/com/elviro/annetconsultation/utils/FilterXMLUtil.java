package com.elviro.annetconsultation.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterXMLUtil {
    // Escapes stray '<' and '>' inside the <response> body while keeping the real tags
    public static String filterIllegalityChar(String body){
        // Only this marker is checked. "<response>" and "</soap:Envelope>" must also be present,
        // or indexOf returns -1 and the offsets are wrong. 10 and 16 are the lengths of
        // "<response>" and "</soap:Envelope>", and any text after the envelope is dropped.
        if (body.contains("</response></ns2:")){
            List<String> names = new ArrayList<String>();
            String left=body.substring(0, body.indexOf("<response>")+10);
            String last_str=body.substring(body.indexOf("</response></ns2:"),body.indexOf("</soap:Envelope>")+16);
            String str2=body.substring(body.indexOf("<response>")+10,body.indexOf("</response></ns2:"));
            // Only attribute-free opening tags are collected. A closing or self-closing tag with
            // no matching <name> gets escaped. Names contain word characters only, so they carry
            // no regex metacharacters into replaceAll.
            Pattern pat =Pattern.compile("<([a-zA-Z0-9_]+)>");
            Matcher mc= pat.matcher(str2);
            while(mc.find()){
                names.add(mc.group(1));
            }
            // Real tags are masked with the control characters U+0001, U+0002 and U+0003, which
            // cannot occur in XML 1.0 text, before escaping and restored afterwards. Example:
            // "<a>1<2</a>" has its tags masked, "1<2" becomes "1&lt;2", giving "<a>1&lt;2</a>".
            for (int i = 0; i < names.size(); i++) {
                str2 = str2.replaceAll("<"+names.get(i)+">","\u0001"+names.get(i)+"\u0002");
                str2 = str2.replaceAll("</"+names.get(i)+">", "\u0003"+names.get(i)+"\u0002");
            }
            str2=str2.replaceAll("<", "&lt;");
            str2=str2.replace(">", "&gt;");
            str2=str2.replace("\u0001", "<");
            str2=str2.replace("\u0002", ">");
            str2=str2.replace("\u0003", "</");
            left+=str2;
            left+=last_str;
            Log.i("lenve", left);
            return left;
        }
        return body;
    }

    /**
     * This applies the same masking to the whole string without the envelope split. A null
     * argument throws.
     */
    public static String filterIllegalityCharInLis(String str2) {
        List<String> names = new ArrayList<String>();
        Pattern pat = Pattern.compile("<([a-zA-Z0-9_]+)>");
        Matcher mc = pat.matcher(str2);
        while (mc.find()) {
            names.add(mc.group(1));
        }
        for (int i = 0; i < names.size(); i++) {
            str2 = str2.replaceAll("<" + names.get(i) + ">", "\u0001" + names.get(i) + "\u0002");
            str2 = str2.replaceAll("</" + names.get(i) + ">", "\u0003" + names.get(i) + "\u0002");
        }
        str2 = str2.replaceAll("<", "&lt;");
        str2 = str2.replace(">", "&gt;");
        str2 = str2.replace("\u0001", "<");
        str2 = str2.replace("\u0002", ">");
        str2 = str2.replace("\u0003", "</");
        return str2;
    }
}
