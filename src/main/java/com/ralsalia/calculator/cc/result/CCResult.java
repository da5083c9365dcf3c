package com.ralsalia.calculator.cc.result;

import org.json.JSONObject;

/**
 * 结果接口
 */
public interface CCResult {
    /**
     * 获取结果
     * @param json 解析出来的数据json
     * @return 提供结果的数据，根据不同的类型返回不同的json
     */
    public JSONObject getResult(JSONObject json);
}
