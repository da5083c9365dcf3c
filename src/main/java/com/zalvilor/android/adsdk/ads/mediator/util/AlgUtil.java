/*
 * Helpers that pick one entry from a list: uniformly at random, by weight, or by stepping past a
 * given id in priority order. Entries for the first two extend AlgEntity, whose weight drives the
 * weighted pick.
 */
package com.zalvilor.android.adsdk.ads.mediator.util;

import java.io.Serializable;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AlgUtil {


    public static abstract class AlgEntity implements Serializable{

        public abstract int getWeight();
    }
    /**
     * 随机获取一个实体
     */
    public static <T extends AlgEntity> T random(List<T> entityList) {
        // An empty list leaves null; a single entry is returned without drawing.
        T result = null;
        int size = entityList.size();
        if (size == 1) {
            result = entityList.get(0);
        } else if (size > 1){
            int rand = RandomUtils.nextInt(0, size);
            result = entityList.get(rand);
        }
        return result;
    }

    /**
     * 根据权重随机获取一个实体
     */
    public static <T extends AlgEntity> T weight(List<T> entityList) {
        // Maps each running total to its entity, e.g. weights 2, 0, 3 give {2: first, 5: third};
        // zero or negative weights get no slot.
        TreeMap<Long, T> map = new TreeMap<>();

        T result = null;
        int size = entityList.size();
        if (size == 1) {
            result = entityList.get(0);
        } else if (size > 1){

            long total = 0;
            int weight;


            for (T entity : entityList) {

                //获取权重
                weight = entity.getWeight();
                //次数为0的无法访问
                if (weight <= 0){
                    continue;
                }
                total = total + weight;
                map.put(total, entity);
            }

            // Reached only with two or more entries; a single entry is returned earlier whatever
            // its weight.
            if (map.isEmpty()) {
                return null;
            }
            // With totals 2 and 5, tailMap takes the first key at or above the draw, so a draw of
            // 1 or 2 picks the first entity and 3 to 5 the third.
            long rand = RandomUtils.nextInt(1, (int) (total + 1));

            //得到比这个rand大的所有广告位
            SortedMap<Long, T> submap = map.tailMap(rand);
            if (submap.isEmpty()) {
                result = map.get(map.firstKey());
            } else {
                result = submap.get(submap.firstKey());
            }

        }
        return result;
    }

    /**
     * 根据优先级获取一个广告位
     */
    public static PlatFormAlgEntity priority(List<PlatFormAlgEntity> platFormAlgEntities, Integer weightId) {
        // Returns the entity after the one whose id equals weightId: ids 1, 2, 3 with weightId 2
        // give 3. If the match is last, the entry before it is kept; with no match, the last
        // entry; with null weightId, the first; with an empty list, null.
        PlatFormAlgEntity result = null;
        boolean isExistentId = false;
        for (int i = 0; i < platFormAlgEntities.size(); i++) {

            PlatFormAlgEntity entity = platFormAlgEntities.get(i);

            //如果没有权重配置，返回最小优先级
            if (weightId == null) {
                result = entity;
                break;
            }

            //比较ID，对应优先级下面
            if (entity.getId() == weightId) {
                isExistentId = true;
                continue;
            } else {
                result = entity;
            }

            //返回对应权重的下一个
            if (isExistentId) {
                result = entity;
                break;
            }
        }
        return result;
    }

}
