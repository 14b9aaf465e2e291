package uts.sdk.modules.DCloudUniOauth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetUserInfoSuccess(
	/**
	 * 用户信息对象，不包含 openid 等敏感信息
	 */
	@JsonNotNull
	var userInfo: UserInfo,
	/**
	 * 不包括敏感信息的原始数据字符串，用于计算签名
	 */
	var rawData: String? = null,
	/**
	 * 使用 sha1(rawData + sessionkey) 得到字符串，用于校验用户信息
	 */
	var signature: String? = null,
	/**
	 * 包括敏感数据在内的完整用户信息的加密数据
	 */
	var encryptedData: String? = null,
	/**
	 * 加密算法的初始向量
	 */
	var iv: String? = null,
	@JsonNotNull var errMsg: String,
) : UTSObject() { }
