package com.bramevan.android.adapt;

import java.util.List;

/**
 * 数据接口
 */
public interface AdaptFactory {

    /**
     * 获取数据
     * 
     * @return 返回 对适配信息的封装数据
     */
    List<AdaptEntry> getAdaptEntries();

    /**
     * 资源清除
     */
    void destroy();
}
