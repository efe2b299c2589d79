/*
 * Pulls a report payload out of an ad object by walking a chain of nested maps, and stores it as
 * JSON in an ABReportData. parseUnionData builds five AdReportListener parsers and asks each in
 * turn, and the first whose onReport returns true ends the search, so the list order decides which
 * path wins. Each parser turns the object and then each nested value into a map with
 * JsonMapWrapper.toMap, following keys produced by StringDecoder. A parser writes to reportData
 * only when it finds a usable value. Exceptions inside a parser are caught and printed, so a
 * broken path counts as a miss and the next parser runs.
 */
package com.ab.ads.gdt.report;

import decoder.StringDecoder;

import com.ab.ads.AdReportListener;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.report.JsonMapWrapper;
import com.bellalor.commonlib.utils.StringUtils;
import com.google.gson.ab.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportDataParser {

    // 依次按各字段路径从广告对象中取上报数据，命中即返回
    public static boolean parseUnionData(Object unifiedUnionAd, ABReportData reportData) {
        // A new list of parsers is built on every call.
        List<AdReportListener> listeners = new ArrayList<>();
        // E is tried first and A last. Reordering these lines changes which path is preferred when
        // more than one would match.
        listeners.add(new ReportPathParserE());
        listeners.add(new ReportPathParserD());
        listeners.add(new ReportPathParserC());
        listeners.add(new ReportPathParserB());
        listeners.add(new ReportPathParserA());
        for (AdReportListener listener : listeners) {
            // Each parser shown writes to reportData only in its hit branch, so a miss leaves the
            // object as it was for the next parser.
            if (listener.onReport(unifiedUnionAd, reportData))
                return true;
        }
        // False means no parser found a usable value. The caller is not told which paths were
        // tried.
        return false;
    }

    /**
     * Path parser A, tried last by parseUnionData.
     */
    public static class ReportPathParserA extends AdReportListener {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onReport(Object unifiedUnionAd, ABReportData reportData) {
            // Stays false unless a value is found and written, and also stays false when any step
            // throws.
            boolean isHit = false;
            try {
                // Each line converts the value under one decoded key into a map: first the root
                // object, then four nested levels, with mapd the deepest.
                Map<String, Object> mapqm = JsonMapWrapper.toMap(unifiedUnionAd);
                Map<String, Object> mapl = JsonMapWrapper.toMap(mapqm.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapb = JsonMapWrapper.toMap(mapl.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapc = JsonMapWrapper.toMap(mapb.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapd = JsonMapWrapper.toMap(mapc.get(StringDecoder.decode(new byte[]{}, "")));

                Object objad = mapd.get(StringDecoder.decode(new byte[]{}, ""));
                // If mapd has no entry, or a null entry, under the key, this fallback reads from a
                // map taken from mapc under another decoded key, one level above mapd.
                if (objad == null) objad = JsonMapWrapper.toMap(mapc.get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, ""));

                // A value counts only if it is non-null and its toString is not null, empty or a
                // placeholder as judged by StringUtils. For example, an empty string is rejected
                // even though the object itself is non-null.
                if (objad != null && !StringUtils.isNullOrEmptyOrPlaceholder(objad.toString())) {
                    Gson gson = new Gson();
                    // Gson serialises the value whatever its type, so a nested map becomes a JSON
                    // object string and a plain string becomes a quoted JSON string.
                    String adreportData = gson.toJson(objad);
                    reportData.setUnion_data(adreportData);
                    // The existence flag is set only here, after union_data is filled.
                    reportData.setReportDataIsExist(true);
                    isHit = true;
                }
            } catch (Exception exception) {
                // Any exception on the path is printed and swallowed, so the method returns false
                // and parseUnionData moves on to the next parser.
                exception.printStackTrace();
            }
            return isHit;
        }
    }

    /**
     * Path parser B, fourth in parseUnionData's order. It follows the same steps as A: four nested
     * maps, a fallback lookup through mapc, and the same acceptance test.
     */
    public static class ReportPathParserB extends AdReportListener {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onReport(Object unifiedUnionAd, ABReportData reportData) {
            boolean isHit = false;
            try {
                Map<String, Object> mapqm = JsonMapWrapper.toMap(unifiedUnionAd);
                Map<String, Object> mapl = JsonMapWrapper.toMap(mapqm.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapb = JsonMapWrapper.toMap(mapl.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapc = JsonMapWrapper.toMap(mapb.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapd = JsonMapWrapper.toMap(mapc.get(StringDecoder.decode(new byte[]{}, "")));

                Object objad = mapd.get(StringDecoder.decode(new byte[]{}, ""));
                if (objad == null) objad = JsonMapWrapper.toMap(mapc.get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, ""));

                if (objad != null && !StringUtils.isNullOrEmptyOrPlaceholder(objad.toString())) {
                    Gson gson = new Gson();
                    String adreportData = gson.toJson(objad);
                    reportData.setUnion_data(adreportData);
                    reportData.setReportDataIsExist(true);
                    isHit = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return isHit;
        }
    }

    /**
     * Path parser C, third in parseUnionData's order. It uses the same walk, fallback and
     * acceptance test as A.
     */
    public static class ReportPathParserC extends AdReportListener {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onReport(Object unifiedUnionAd, ABReportData reportData) {
            boolean isHit = false;
            try {
                Map<String, Object> mapqm = JsonMapWrapper.toMap(unifiedUnionAd);
                Map<String, Object> mapl = JsonMapWrapper.toMap(mapqm.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapb = JsonMapWrapper.toMap(mapl.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapc = JsonMapWrapper.toMap(mapb.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapd = JsonMapWrapper.toMap(mapc.get(StringDecoder.decode(new byte[]{}, "")));

                Object objad = mapd.get(StringDecoder.decode(new byte[]{}, ""));
                if (objad == null) objad = JsonMapWrapper.toMap(mapc.get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, ""));

                if (objad != null && !StringUtils.isNullOrEmptyOrPlaceholder(objad.toString())) {
                    Gson gson = new Gson();
                    String adreportData = gson.toJson(objad);
                    reportData.setUnion_data(adreportData);
                    reportData.setReportDataIsExist(true);
                    isHit = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return isHit;
        }
    }

    /**
     * Path parser D, second in parseUnionData's order. It uses the same walk, fallback and
     * acceptance test as A.
     */
    public static class ReportPathParserD extends AdReportListener {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onReport(Object unifiedUnionAd, ABReportData reportData) {
            boolean isHit = false;
            try {
                Map<String, Object> mapqm = JsonMapWrapper.toMap(unifiedUnionAd);
                Map<String, Object> mapl = JsonMapWrapper.toMap(mapqm.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapb = JsonMapWrapper.toMap(mapl.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapc = JsonMapWrapper.toMap(mapb.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapd = JsonMapWrapper.toMap(mapc.get(StringDecoder.decode(new byte[]{}, "")));

                Object objad = mapd.get(StringDecoder.decode(new byte[]{}, ""));
                if (objad == null) objad = JsonMapWrapper.toMap(mapc.get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, ""));

                if (objad != null && !StringUtils.isNullOrEmptyOrPlaceholder(objad.toString())) {
                    Gson gson = new Gson();
                    String adreportData = gson.toJson(objad);
                    reportData.setUnion_data(adreportData);
                    reportData.setReportDataIsExist(true);
                    isHit = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return isHit;
        }
    }

    /**
     * Path parser E, the first one parseUnionData tries. A hit here means the other four parsers
     * never run.
     */
    public static class ReportPathParserE extends AdReportListener {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onReport(Object unifiedUnionAd, ABReportData reportData) {
            boolean isHit = false;
            try {
                Map<String, Object> mapqm = JsonMapWrapper.toMap(unifiedUnionAd);
                Map<String, Object> mapl = JsonMapWrapper.toMap(mapqm.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapb = JsonMapWrapper.toMap(mapl.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapc = JsonMapWrapper.toMap(mapb.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> mapd = JsonMapWrapper.toMap(mapc.get(StringDecoder.decode(new byte[]{}, "")));

                Object objad = mapd.get(StringDecoder.decode(new byte[]{}, ""));
                if (objad == null) objad = JsonMapWrapper.toMap(mapc.get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, ""));

                if (objad != null && !StringUtils.isNullOrEmptyOrPlaceholder(objad.toString())) {
                    Gson gson = new Gson();
                    String adreportData = gson.toJson(objad);
                    reportData.setUnion_data(adreportData);
                    reportData.setReportDataIsExist(true);
                    isHit = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Returns true only when union_data and the existence flag were both set above.
            return isHit;
        }
    }
}
