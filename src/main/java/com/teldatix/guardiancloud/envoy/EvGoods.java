/*
 * Serializable goods record whose fields are all strings, prices included; TYPE_BASE and
 * TYPE_DERIVE are its string type codes.
 */
package com.teldatix.guardiancloud.envoy;

import java.io.Serializable;

/**
 * 物品
 * 
 */
public class EvGoods implements Serializable {

	public static final String TYPE_BASE = "4", TYPE_DERIVE = "5";

	public String goods_sn, goods_name, goods_desc, goods_desc_type,
			goods_pic, goods_company, goods_company_n, goods_company_per;
	/**
	 * market_price:市价 goods_price:本店售价
	 * provider_type:提供商类型,保险公司 银行卡 其他
	 */
	public String cat_id, market_price, goods_price, provider_name,
			provider_type;
}
