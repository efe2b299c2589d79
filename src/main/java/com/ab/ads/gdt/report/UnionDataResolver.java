/*
 * Picks a value out of a nested map by trying five fixed six-key paths. On the first hit, it
 * stores the value's Gson JSON form as union data on the given ABReportData. resolve runs the
 * lookups in the order E, D, C, B, A and stops at the first true result. Each lookup is
 * self-contained: it walks its path with chained JsonMapWrapper calls, rejects null or placeholder
 * values, and catches exceptions so a failure on one path does not stop the rest.
 */
package com.ab.ads.gdt.report;

import codec.StringDecoder;

import com.ab.ads.AdReportListener;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.report.JsonMapWrapper;
import com.bellalor.commonlib.utils.StringUtils;
import com.google.gson.ab.Gson;

import java.util.ArrayList;
import java.util.List;

public class UnionDataResolver {
    // Tries each key path in turn; the first one that yields union data wins.
    public static boolean resolve(Object jsonMap, ABReportData data) {
        // Built fresh per call, and the order of the adds sets the priority; every lookup here
        // uses a six-key path, so only the keys differ.
        List<AdReportListener> mListenerList = new ArrayList<>();
        mListenerList.add(new JsonPathLookupE());
        mListenerList.add(new JsonPathLookupD());
        mListenerList.add(new JsonPathLookupC());
        mListenerList.add(new JsonPathLookupB());
        mListenerList.add(new JsonPathLookupA());

        // Example: with only A's path present, E, D, C and B each return false and A sets data, so
        // resolve returns true after five calls.
        for (AdReportListener listener : mListenerList) {
            if(listener.onReport(jsonMap, data))
                return true;
        }
        // False means no lookup wrote to data.
        return false;
    }

    /**
     * Lowest priority, consulted only when the other four found nothing.
     */
    public static class JsonPathLookupA extends AdReportListener {
        @Override
        public boolean onReport(Object jsonMap, /*out*/ABReportData data) {
            // Becomes true only after the setters run.
            boolean exist = false;

            try {
                // Six get calls, each result wrapped before the next key is read; wraps and gets
                // must stay equal in number when the path is edited.
                Object result = JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(jsonMap)
                        .get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, ""));

                // toString is used only for the emptiness check; what gets stored is the Gson
                // serialization of the object itself.
                if (result != null && !StringUtils.isNullOrEmptyOrPlaceholder(result.toString())) {
                    // Computed before the setters, so a serialization failure leaves data
                    // unchanged.
                    String union_data = new Gson().toJson(result);
                    data.setUnion_data(union_data);
                    data.setReportDataIsExist(true);
                    exist = true;
                }
            } catch (Exception e) {
                // A thrown exception is printed and turned into a false return, letting resolve
                // try the next path.
                e.printStackTrace();
            }

            return exist;
        }
    }

    /**
     * Tried fourth, just before A.
     */
    public static class JsonPathLookupB extends AdReportListener {
        @Override
        public boolean onReport(Object jsonMap, /*out*/ABReportData data) {
            boolean exist = false;

            try {
                Object result = JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(jsonMap)
                        .get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, ""));
                if (result != null && !StringUtils.isNullOrEmptyOrPlaceholder(result.toString())) {
                    String union_data = new Gson().toJson(result);
                    data.setUnion_data(union_data);
                    data.setReportDataIsExist(true);
                    exist = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return exist;
        }
    }

    /**
     * Tried third.
     */
    public static class JsonPathLookupC extends AdReportListener {
        @Override
        public boolean onReport(Object jsonMap, /*out*/ABReportData data) {
            boolean exist = false;

            try {
                Object result = JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(jsonMap)
                        .get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, ""));
                if (result != null && !StringUtils.isNullOrEmptyOrPlaceholder(result.toString())) {
                    String union_data = new Gson().toJson(result);
                    data.setUnion_data(union_data);
                    data.setReportDataIsExist(true);
                    exist = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return exist;
        }
    }

    /**
     * Tried second, right after E.
     */
    public static class JsonPathLookupD extends AdReportListener {
        @Override
        public boolean onReport(Object jsonMap, /*out*/ABReportData data) {
            boolean exist = false;

            try {
                // Same six-level walk as the other lookups; only the keys decide which branch is
                // read.
                Object result = JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(jsonMap)
                        .get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, ""));

                if (result != null && !StringUtils.isNullOrEmptyOrPlaceholder(result.toString())) {
                    String union_data = new Gson().toJson(result);
                    data.setUnion_data(union_data);
                    data.setReportDataIsExist(true);
                    exist = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return exist;
        }
    }

    /**
     * Tried first, so when its path yields a value it wins over D, C, B and A even if those paths
     * also hold data.
     */
    public static class JsonPathLookupE extends AdReportListener {
        @Override
        public boolean onReport(Object jsonMap, /*out*/ABReportData data) {
            boolean exist = false;

            try {
                Object result = JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(JsonMapWrapper.wrap(jsonMap)
                        .get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, ""))).get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, "")))
                        .get(StringDecoder.decode(new byte[]{}, ""));
                if (result != null && !StringUtils.isNullOrEmptyOrPlaceholder(result.toString())) {
                    String union_data = new Gson().toJson(result);
                    data.setUnion_data(union_data);
                    data.setReportDataIsExist(true);
                    // exist mirrors the flag set on data just above, so the return value and data
                    // agree.
                    exist = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return exist;
        }
    }
}
