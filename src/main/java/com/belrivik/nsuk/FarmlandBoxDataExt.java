package com.belrivik.nsuk;

/**
 * 农田箱数据上的作物编号读写接口。
 */
public interface FarmlandBoxDataExt {

    /**
     * AddonArbitration skips belrivik$ methods, so this id is never read as foreign or cleared.
     */
    String belrivik$getCropId();

    void belrivik$setCropId(String cropId);
}
