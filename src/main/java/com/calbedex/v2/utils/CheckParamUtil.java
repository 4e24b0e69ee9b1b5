/*
 * Validates a map of parameters against the declared fields of a DefBean subclass, using each
 * field's name as the map key and its CheckField annotation for the rules. checkValid walks the
 * fields and stops at the first failure, returning a CheckResult whose flag and message are also
 * logged.
 */
package com.calbedex.v2.utils;

import android.text.TextUtils;

import com.calbedex.v2.annotation.CheckField;
import com.calbedex.v2.bean.DefBean;

import java.lang.reflect.Field;
import java.util.Map;

public class CheckParamUtil {

    /**
     * Only fields declared by the class itself are checked, not inherited ones, and map keys with
     * no matching field are never looked at.
     */
    private static CheckResult checkValid(Class<? extends DefBean> clazz, Map<String, Object> params) {
        CheckResult rs = new CheckResult();
        try {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                // The value's runtime class must equal the field's declared type exactly, so a
                // String value for a String field passes while a subtype of the declared type
                // fails; absent values skip this test.
                if (params.get(field.getName()) != null && field.getGenericType() != params.get(field.getName()).getClass()) {
                    rs.result = false;
                    rs.errorMsg = field.getName() + "  type wrong  ";
                    LogUtil.e("Dsv2Trackstat", rs.errorMsg);
                    break;
                }
                CheckField annotation = field.getAnnotation(CheckField.class);
                if (annotation != null) {
                    // notNull rejects a missing or null value and also an empty String.
                    if (annotation.notNull()) {
                        if (params.get(field.getName()) == null) {
                            rs.result = false;
                            rs.errorMsg = field.getName() + "  is null  ";
                            LogUtil.e("Dsv2Trackstat", rs.errorMsg);
                            break;
                        } else {
                            if (params.get(field.getName()) instanceof String && TextUtils.isEmpty((String) params.get(field.getName()))) {
                                rs.result = false;
                                rs.errorMsg = field.getName() + "  is null  ";
                                LogUtil.e("Dsv2Trackstat", rs.errorMsg);
                                break;
                            }
                        }
                    }

                    if (annotation.maxLength() > 0) {
                        int maxSize = annotation.maxLength();
                        Object obj = params.get(field.getName());
                        if (obj != null && obj instanceof String && !TextUtils.isEmpty((String) obj)) {
                            String value = (String) obj;
                            // The limit is exclusive: with maxLength 10 a 9-character value passes
                            // and a 10-character one fails; values that are not Strings, or are
                            // empty, are not measured.
                            if (value.length() >= maxSize) {
                                rs.result = false;
                                rs.errorMsg = " the length of" + field.getName() + " must  less than  " + maxSize;
                                LogUtil.e("Dsv2Trackstat", rs.errorMsg);
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        // An exception while reading fields or annotations is swallowed, and the result as it
        // stood at that point is returned.
        return rs;
    }

    /**
     * Starts as a pass with an empty message; checkValid only ever switches it to a failure.
     */
    public static class CheckResult {

        public boolean result = true;
        public String errorMsg = "";
    }
}
