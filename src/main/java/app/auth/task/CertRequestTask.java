/*
 * Obtains certificates for the current account in up to two server rounds. For each COORDINATION
 * policy in APP_POLICY it stores a PIN-derived value with CryptoUtil.storeAndHash and sends the
 * hash of it to /mobile/v1/genkey; if the first returned item has no certificate, it signs each
 * returned hash with a key derived from the PIN and posts the signatures to /mobile/v1/reqcert.
 * Certificates are saved in CertStore under keys chosen by policy algorithm and type, then 2116 is
 * sent, or 2027 when the server reports WAITING. Any exception is wrapped in a SignetException and
 * sent to the Handler.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import app.api.message.ApiResponse;
import app.api.CertRequestBody;
import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.cert.CertItem;
import app.security.sdk.crypto.core.algorithm.CodecUtil;
import app.security.sdk.crypto.core.algorithm.RandomUtil;
import app.security.sdk.crypto.core.algorithm.SmCrypto;
import app.sign.model.AppPolicy;
import app.sign.model.PolicyItem;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.CryptoUtil;
import app.pin.ui.HexUtil;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.auth.store.CertStore;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import com.google.gson.internal.StringMap;

import java.util.ArrayList;
import java.util.List;

public final class CertRequestTask implements CacheConfig,Runnable {
	private Handler handler;
	private Context context;
	private String pin;

	public CertRequestTask(Context c, Handler h, String s) {
		this.context = c;
		this.handler = h;
		this.pin = s;
		AuthPopups.showLoading(c);
	}

	@Override
	public final void run() {
		try {
			String LocalPin = pin;

			// The parsed value is discarded; a missing or non-numeric REQ_CODE throws
			// NumberFormatException here, which the outer catch reports before any request is
			// made.
			Integer.parseInt(String.valueOf(SessionStore.sessionData.get("REQ_CODE")));

			/*** 获取policy * */
			String msspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
			CertRequestBody reqGenKeyReceipt = new CertRequestBody();
			CertItem cert;
			List<CertItem> certList = new ArrayList<>();
			AppPolicy policyToList = JsonUtil.fromJson(ConfigStore.readConfig(context, "APP_POLICY"), AppPolicy.class);

			List<PolicyItem> policyItemList = policyToList.getPolicies();
			PolicyItem policyItem;
			for (PolicyItem aPolicyItemList : policyItemList) {
				policyItem = aPolicyItemList;
				// 只拿出COORDINATION的，其余不要的扔掉
				if (policyItem.getScene().equalsIgnoreCase("COORDINATION")) {
					cert = new CertItem();
					cert.setId(policyItem.getId());

					// 根据算法和密钥类型得到保存b的key
					String b_key="";
					// Key names follow algorithm and type, both matched case-insensitively:
					// algorithm SM2 with type SIGN gives _SM2_SIGN_RANDOM, SM2 with any other type
					// gives _SM2_AUTH_RANDOM, and RSA follows the same pattern.
					if (policyItem.getAlgorithm().equalsIgnoreCase("SM2")) {
						if (policyItem.getType().equalsIgnoreCase("SIGN")) {
							b_key = "_SM2_SIGN_RANDOM";
						} else {
							b_key = "_SM2_AUTH_RANDOM";
						}
					} else if (policyItem.getAlgorithm().equalsIgnoreCase("RSA")) {
						if (policyItem.getType().equalsIgnoreCase("SIGN")) {
							b_key = "_RSA_SIGN_RANDOM";
						} else {
							b_key = "_RSA_AUTH_RANDOM";
						}
					} else {
						b_key = "";
					}
					// The returned text is decoded with HexUtil.toBytes and hashed with
					// SmCrypto.hash; the text form of that hash is what the server receives as
					// p10Hash.
					String newR = CryptoUtil.storeAndHash(context, msspId, b_key, LocalPin);
					// 此处为hash(newR)
					byte[] P10 = SmCrypto.hash(HexUtil.toBytes(newR));
					String ThePOne = HexUtil.toText(P10);
					cert.setP10Hash(ThePOne);
					certList.add(cert);
				}
			}

			reqGenKeyReceipt.setCerts(JsonUtil.toJson(certList));
			String token = CertStore.getInstance(context).getValue(msspId, "_TOKEN");
			reqGenKeyReceipt.setToken(token);

			String genKeyUrl = "/mobile/v1/genkey";
			ApiResponse reqResponse = HttpClient.post(context, genKeyUrl, JsonUtil.toJson(reqGenKeyReceipt), ApiResponse.class);
			StringMap bodyMap = reqResponse.getData();

			// The code check follows getData(), so a failed response is reported by its message
			// rather than by the keyId and data reads below.
			if (reqResponse.getCode() != 200) {
				throw new SignetException(reqResponse.getMessage());
			}

		/*** 将id保存   key为_KEY_ID */
			CertStore.getInstance(context).putValue(msspId, "_KEY_ID", String.valueOf(bodyMap.get("keyId")));

			/***解析hash******************************** */
			List<StringMap> certItemList = JsonUtil.fromJson((String) bodyMap.get("data"), List.class);

			// Only the first returned item decides the path; String.valueOf turns a missing cert
			// into the text null, which the second test catches.
			if (HexUtil.isBlank(String.valueOf(certItemList.get(0).get("cert"))) || String.valueOf(certItemList.get(0).get("cert")).equalsIgnoreCase("null")) {
				// A new CertItem is added for each returned item that matches a policy, so the
				// reqcert request carries all of them.
				certList = new ArrayList<>();
				for (PolicyItem aPolicyItemList : policyItemList) {
					policyItem = aPolicyItemList;
					// Policies are paired with returned items by id, case-insensitively, so each
					// reqcert entry keeps the p10 and hash that the server gave for that id.
					for (int j = 0; j < certItemList.size(); j++) {
						if (!policyItem.getId().equalsIgnoreCase(String.valueOf(certItemList.get(j).get("id")))) {
							continue;
						}
						cert = new CertItem();
						/** 将id保存 */
						cert.setId(String.valueOf(certItemList.get(j).get("id")));
						cert.setP10(String.valueOf(certItemList.get(j).get("p10")));
						cert.setHash(String.valueOf(certItemList.get(j).get("hash")));


						// 根据算法和密钥类型得到派生b所用的key
						String signKey = "";
						if (policyItem.getId().equalsIgnoreCase(String.valueOf(certItemList.get(j).get("id")))) {
							if (policyItem.getAlgorithm().equalsIgnoreCase("SM2")) {
								if (policyItem.getType().equalsIgnoreCase("SIGN")) {
									signKey = "_SM2_SIGN_RANDOM";
								} else {
									signKey = "_SM2_AUTH_RANDOM";
								}
							} else if (policyItem.getAlgorithm().equalsIgnoreCase("RSA")) {
								if (policyItem.getType().equalsIgnoreCase("SIGN")) {
									signKey = "_RSA_SIGN_RANDOM";
								} else {
									signKey = "_RSA_AUTH_RANDOM";
								}
							} else {
								signKey = "";
							}
						}

						// 获取返回的signParam用来和b进行签名
						String signParam = String.valueOf(certItemList.get(j).get("signParam"));
						// 得到hash
						String hash = String.valueOf(certItemList.get(j).get("hash"));

						//生成随机数种子
						byte[] r = RandomUtil.randomBytes(32);
						SmCrypto.setRandomSeed(r);

						// 基于pin派生出b
						byte[] deriveKey = CryptoUtil.deriveKey(context, msspId, LocalPin, signKey);
						// signSm2 takes the decoded signParam, the key derived from the PIN under
						// the policy's _RANDOM name and the hash bytes, and returns three byte
						// arrays.
						byte[][] sign = SmCrypto.signSm2(CodecUtil.decode(signParam), deriveKey, HexUtil.toBytes(hash));

						CodecUtil.encode(deriveKey);
						// The three parts are encoded and joined with semicolons in order, giving
						// one sign string per certificate entry.
						String b = CodecUtil.encode(sign[0])+";"+CodecUtil.encode(sign[1])+";"+CodecUtil.encode(sign[2]);
						cert.setSign(b);
						certList.add(cert);
					}
				}

				reqGenKeyReceipt = new CertRequestBody();
				reqGenKeyReceipt.setCerts(JsonUtil.toJson(certList));

				String tokenGet = CertStore.getInstance(context).getValue(msspId, "_TOKEN");
				reqGenKeyReceipt.setToken(tokenGet);

				// 获取证书，保存在本地
/************************************第二次申请证书*******************************************/
				String requestCert = "/mobile/v1/reqcert";

				reqResponse = HttpClient.post(context, requestCert, JsonUtil.toJson(reqGenKeyReceipt), ApiResponse.class);
				// A non-200 reqcert response stops the task before any certificate is stored.
				if (reqResponse.getCode() != 200) {
					throw new SignetException(reqResponse.getMessage());
				}

				StringMap requestCertMap = reqResponse.getData();
				certItemList = JsonUtil.fromJson((String) requestCertMap.get("data"), List.class);

				if (!HexUtil.isBlank((String) certItemList.get(0).get("cert"))) {  /** 已返回证书的处理方法 */
					// One CertItem is reused across the loop; each id and cert are read back right
					// after being set, so reuse does not mix items.
					cert = new CertItem();
					for (PolicyItem aPolicyItemList : policyItemList) {
						policyItem=aPolicyItemList;
						for (int j = 0; j < certItemList.size(); j++) {
							cert.setId(String.valueOf(certItemList.get(j).get("id")));
							cert.setCert(String.valueOf(certItemList.get(j).get("cert")));

							// Each returned certificate is stored only under the policy whose id
							// matches it.
							if (policyItem.getId().equalsIgnoreCase(cert.getId())) {
								// 根据算法和密钥类型保存证书
								String certKey = "";
								if (policyItem.getAlgorithm().equalsIgnoreCase("SM2")) {
									if (policyItem.getType().equalsIgnoreCase("SIGN")) {
										certKey = "_SM2_SIGN_CERT";
									} else {
										certKey = "_SM2_AUTH_CERT";
									}
								} else if (policyItem.getAlgorithm().equalsIgnoreCase("RSA")) {
									if (policyItem.getType().equalsIgnoreCase("SIGN")) {
										certKey = "_RSA_SIGN_CERT";
									} else {
										certKey = "_RSA_AUTH_CERT";
									}
								} else {
									certKey = "";
								}
								//将证书保存，键为某特定证书的名字(支持多证发)
								CertStore.getInstance(context).putValue(msspId, certKey, cert.getCert());
							}
						}
					}
					// send back success info
					AuthResults.sendResult(2116,null,handler);
					return;
				}  else if (HexUtil.isBlank((String) certItemList.get(0).get("cert"))
						&& ((String) certItemList.get(0).get("certStatus")).equals("WAITING")) {
					/** 需要进行轮询的证书状态为"WAITING"的处理方法  */
					AuthResults.sendResult(2027,null,handler);
					// A blank cert with status WAITING returns after sending 2027 instead of 2116,
					// leaving the certificates unsaved.
					return;
				} else {
					// Any other status, including a blank cert whose status is not WAITING,
					// becomes the error message sent to the Handler.
					throw new SignetException(String.valueOf(certItemList.get(0).get("certStatus")));
				}
			} else {
				// 已有证书，按所属策略的算法和密钥类型直接保存
				for (PolicyItem aPolicyItemList : policyItemList) {
					// Here genkey already returned certificates, so they are stored by the same
					// algorithm and type mapping and no reqcert request is made.
					for (int j = 0; j < certItemList.size(); j++) {
						if (!aPolicyItemList.getId().equalsIgnoreCase(String.valueOf(certItemList.get(j).get("id")))) {
							continue;
						}
						String certKey = "";
						if (aPolicyItemList.getAlgorithm().equalsIgnoreCase("SM2")) {
							certKey = aPolicyItemList.getType().equalsIgnoreCase("SIGN") ? "_SM2_SIGN_CERT" : "_SM2_AUTH_CERT";
						} else if (aPolicyItemList.getAlgorithm().equalsIgnoreCase("RSA")) {
							certKey = aPolicyItemList.getType().equalsIgnoreCase("SIGN") ? "_RSA_SIGN_CERT" : "_RSA_AUTH_CERT";
						}
						CertStore.getInstance(context).putValue(msspId, certKey, String.valueOf(certItemList.get(j).get("cert")));
					}
				}
				AuthResults.sendResult(2116,null,handler);
			}
		} catch (Exception e1) {
			// Catching Exception means parse, cast and null failures are also reported, wrapped
			// with only their message.
			AuthResults.sendError(new SignetException(e1.getMessage()), handler);
		} finally {
			AuthPopups.dismissLoading();
		}
	}
}
