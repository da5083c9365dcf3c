/*
 * Keeps third-party unit beans in originSheet, ordered by their compareTo, plus a copy in
 * userSheet that queries and size read. remove and the public configSheet replace userSheet with a
 * new list, so a SheetQueryer made earlier keeps walking the old list. update clears and refills
 * the same list in place.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import com.zalvilor.android.adsdk.ads.mediator.bean.HawkAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 广告位优先级排序表
 *
 */

public class AdUnitIdOrderSheet {
    /**
     * The master ordering; every insert goes through getLocation.
     */
    private LinkedList<OtherAdIdBean> originSheet;
    /**
     * The copy that queries read; it is rebuilt from originSheet after each change.
     */
    private LinkedList<OtherAdIdBean> userSheet;

    public AdUnitIdOrderSheet() {
        originSheet = new LinkedList<>();
        userSheet = new LinkedList<>();
    }

    /**
     * 添加一条广告
     */
    private void appendOtherAdIdBeanToSheet(OtherAdIdBean otherAdIdBean) {
        if (otherAdIdBean == null) {
            return;
        }
        // The bean goes in front of the first existing entry it compares at or above, so an equal
        // bean lands ahead of existing ones.
        int location = getLocation(otherAdIdBean);
        originSheet.add(location,otherAdIdBean);
    }

    /**
     * 获取插入的位置
     */
    private int getLocation(OtherAdIdBean hotOtherAdIdBean) {
        if (originSheet.size() ==0){
            return 0;
        }
        // Example: with [A, B], a bean C where C.compareTo(A) < 0 and C.compareTo(B) >= 0 gets
        // index 1, giving [A, C, B].
        for (int i = 0; i < originSheet.size(); i++) {
            OtherAdIdBean otherAdIdBean = originSheet.get(i);
            int currentnum = hotOtherAdIdBean.compareTo(otherAdIdBean);
            if (currentnum >= 0) {
                return i;
            }
        }
        // If no entry ranks below the new bean, it is appended at the end.
        return originSheet.size();
    }

    /**
     * 注入一份List
     */
    public void configSheet(List<OtherAdIdBean> otherUnitIdBeens) {
        // Adds to whatever originSheet already holds; nothing is cleared first.
        for (OtherAdIdBean hotOtherAdIdBean : otherUnitIdBeens) {
            appendOtherAdIdBeanToSheet(hotOtherAdIdBean);
        }
        // Queries read userSheet, so it is rebuilt from the master, as after a removal.
        userSheet = new LinkedList<>();
        userSheet.addAll(originSheet);
    }

    public boolean isEmpty() {
        return this.size() == 0;
    }

    /**
     * 移除一条广告位
     */
    public boolean remove(OtherAdIdBean mHot) {
        // Removes by equals first; failing that, it removes the first entry with the same unit id
        // and returns true. Removing inside the loop is followed by an immediate return, so the
        // iteration never continues. Returns false when neither match is found.
        L.i("供给池" + mHot.getPlacementId() + "移除平台" + mHot.getPlatformType() + " 的广告位:" + mHot.getUnitId());
        //先从原结构移除
        boolean isSuccess = originSheet.remove(mHot);
//        将引用放入userSheet
        if (isSuccess) {
            userSheet = new LinkedList<>();
            userSheet.addAll(originSheet);
            return true;
        }
//        原来结构真的没有 mHot试试找一个非此对象但是相同广告位
        for (OtherAdIdBean mhot_from_orojin : originSheet) {
            if (mhot_from_orojin.getUnitId().equals(mHot.getUnitId())) {
                originSheet.remove(mhot_from_orojin);
//                将引用放入userSheet
                userSheet = new LinkedList<>();
                userSheet.addAll(originSheet);
                return true;
            }
        }
        // 未找到
        return false;
    }

    public SheetQueryer sheetQueryer() {
        // Hands the queryer the current userSheet reference, not a copy.
        return new SheetQueryer(userSheet);
    }

    public int size() {
        return userSheet.size();
    }

    @Override
    public String toString() {
        return "AdUnitIdOrderSheet{" +
                userSheet.toString() +
                '}';
    }

    public void update(HawkAdIdBean hawkAdIdBean) {
        // Both lists are cleared in place, so a queryer holding userSheet sees the rebuilt
        // contents.
        originSheet.clear();
        userSheet.clear();
        configSheet(hawkAdIdBean);
    }

    /**
     * 配置一份Sheet
     */
    private void configSheet(HawkAdIdBean hawkAdIdBean) {
        Collection<OtherAdIdBean> values = hawkAdIdBean.getOtherAdIdBeens().values();
        for (OtherAdIdBean otherAdIdBean : values) {
            appendOtherAdIdBeanToSheet(otherAdIdBean);
        }
        userSheet.addAll(originSheet);
    }

    public static class SheetQueryer {
        private LinkedList<OtherAdIdBean> mUserSheet;
        /**
         * Starts at 0 and only moves forward.
         */
        private int point;

        public SheetQueryer(LinkedList<OtherAdIdBean> mSheet) {
            this.mUserSheet = mSheet;
        }

        public boolean hasNext() {
            return point < mUserSheet.size();
        }

        /**
         * Past the end it returns null but still advances point.
         */
        public OtherAdIdBean next() {
            OtherAdIdBean otherAdIdBean;
            if (point >= 0 && point < mUserSheet.size())
                otherAdIdBean = mUserSheet.get(point);
            else {
                otherAdIdBean = null;
            }
            point++;
            return otherAdIdBean;
        }

        @Override
        public String toString() {
            return mUserSheet.toString();
        }
    }
}
