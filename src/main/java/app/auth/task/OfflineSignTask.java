/*
 * Signs data offline with a locally stored certificate and key, checks the signature against that
 * certificate, and writes a record of it to a cache file. run takes the algorithm, data type, text
 * and usage from the Bundle and picks a CertStore entry by algorithm (RSA or SM2) and usage. It
 * parses the hex certificate, computes or accepts the hash, and signs with the PIN. SM2 results
 * are verified with SmCrypto; RSA results are verified by recovering the padded block with the
 * public exponent and comparing it with a block built locally. On success the certificate and
 * signature go into SessionStore and message 2110 is sent.
 */
package app.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import app.card.tasks.SignetCore;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HexUtil;
import app.pin.ui.JsonUtil;
import app.pin.ui.RsaSigner;
import app.pin.ui.AuthPopups;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.sdk.core.client.api.component.impl.model.local.CertRecord;
import app.auth.store.CertStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import app.sdk.core.crypto.base.util.BigIntUtil;
import app.security.sdk.crypto.core.algorithm.DigestUtil;
import app.sdk.core.crypto.base.util.RsaVerifier;
import app.security.sdk.crypto.core.algorithm.SmCrypto;
import app.sdk.core.crypto.jce.engine.gm.digest.sm3.Sm3Hasher;
import app.security.sdk.crypto.jce.provider.impl.SecurityProvider;

/**
 * 离线签名任务
 */
public final class OfflineSignTask implements Runnable {
	private Context context;
	private Handler handler;
	private Bundle bundle;
	private String pin;

	static {
		// Registering the provider once, when the class loads, makes it available to the
		// CertificateFactory.getInstance call below, which asks for a named provider.
		Security.addProvider(new SecurityProvider());
	}

	public OfflineSignTask(Context context, Handler handler, Bundle bundle, String pin) {
		this.context = context;
		this.handler = handler;
		this.bundle = bundle;
		this.pin = pin;
		AuthPopups.showLoading(context);
	}
	
	@Override
	public final void run() {
		try {
			String algo = bundle.getString("BUNDLE_KEY_ADD_SIGN_ALGO");
			String datatype = bundle.getString("BUNDLE_KEY_ADD_SIGN_DATATYPE");
			String raw = bundle.getString("BUNDLE_KEY_OFFLINE_SIGN_TEXT");
			String usage = bundle.getString("BUNDLE_KEY_ADD_SIGN_TYPE");
			// keyName stays empty if algo contains neither "RSA" nor "SM2". The lookup then uses
			// an empty key, and a blank result fails with 0x14300001.
			String keyName = "";
			String mspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");

			//获取当前mssp签名证书或认证证书
			if (algo.contains("RSA")) {
				// Example: "SHA256withRSA" with usage "AUTH" selects "_RSA_OFFLINE_AUTH_CERT"; any
				// other usage selects the SIGN entry. RSA is tested first, so a name containing
				// both strings is treated as RSA.
				keyName = usage.equalsIgnoreCase("AUTH")?"_RSA_OFFLINE_AUTH_CERT":"_RSA_OFFLINE_SIGN_CERT";				
			} else if (algo.contains("SM2")) {
				keyName = usage.equalsIgnoreCase("AUTH")?"_SM2_OFFLINE_AUTH_CERT":"_SM2_OFFLINE_SIGN_CERT";
			}
			String value = CertStore.getInstance(context).getValue(mspId, keyName);
			if (HexUtil.isBlank(value)) {
				throw new SignetException("0x14300001", "本地无证书");
			}
			
			Certificate cert = null;  
			try {  
				CertificateFactory cf = CertificateFactory.getInstance("X509", "MSSP");  
				// The stored certificate is hex text, so it is converted to bytes before parsing.
				ByteArrayInputStream bais = new ByteArrayInputStream(HexUtil.toBytes(value));  
				cert = cf.generateCertificate(bais);  
			} catch (Exception e) {  
				throw new SignetException(e.getMessage());
			}

			String hash;
			// With datatype "HASH" the caller supplies the hex digest directly; otherwise raw is
			// digested here as UTF-8 bytes.
			if (datatype.equalsIgnoreCase("HASH")) {
				hash = raw;
			} else {
				try {
					if (algo.contains("SM3")) {
						// SM3 hashing takes the certificate's public key bytes as an extra input,
						// so the resulting hash depends on the signer's key.
						hash = HexUtil.toText(Sm3Hasher.hash(raw.getBytes("utf-8"), SmCrypto.publicKeyBytes(cert.getPublicKey())));
					} else {
						// The digest name is the part before "with". For example, "SHA256withRSA"
						// gives "SHA256".
						String idigest = algo.split("with")[0];
						hash = HexUtil.toText(DigestUtil.digest(idigest, raw.getBytes("utf-8")));
					}
				} catch (Exception e) {
					throw new SignetException(e.getMessage());
				}
				
			}

			String signature = null;
			// The signer receives the entry name derived from the certificate entry, e.g.
			// "_SM2_OFFLINE_SIGN_CERT" becomes "_SM2_OFFLINE_SIGN_RANDOM".
			keyName = keyName.replace("_CERT", "_RANDOM");

			try {
				// The signer is given raw, not hash. The hash computed above is used only for
				// verification and for the saved record.
				signature = RsaSigner.rsaSign(context, raw, algo, pin, mspId, keyName);
				//验签
				if (keyName.contains("SM2")) {
					boolean result = SmCrypto.verify(cert.getPublicKey(), HexUtil.toBytes(signature), HexUtil.toBytes(hash));  
					if (!result) {
						throw new SignetException("offlineSign SM2 verify signature error");
					}
				} else if (keyName.contains("RSA")) {
					RSAPublicKey rsaPublicKey = (RSAPublicKey)cert.getPublicKey();
					BigInteger modulus = rsaPublicKey.getModulus();
					// 用公钥指数65537还原签名中的填充数据
					BigInteger SSBI = BigIntUtil.toBigInteger(HexUtil.toBytes(signature)); 
					BigInteger MMBI = SSBI.modPow(BigInteger.valueOf(65537L), modulus); 
					// This is the modulus length in bytes, rounded up; a 2048-bit modulus gives
					// 256. Padding the recovered block to this width restores any leading zero
					// bytes.
					int modulusLen = (modulus.bitLength() + 7) / 8;
					byte[] MMBI_2Byte = BigIntUtil.toFixedLength(MMBI, modulusLen); 

					String idigest = algo.split("with")[0];  
					byte[] hashByte = HexUtil.toBytes(hash);
					// A bare 20-byte digest gets the 15-byte prefix to make 35 bytes. A 35-byte
					// input is taken as already prefixed, and any other length is rejected.
					if (idigest.equalsIgnoreCase("sha1")) {
						if (hashByte.length != 20) {
							if (hashByte.length != 35) {
								throw new RuntimeException("hash length error,length=" + hashByte.length);
							}
						} else {
							// SHA-1 的 DigestInfo 前缀
							BigInteger beginData = new BigInteger("3021300906052b0e03021a05000414",16);
							byte[] prefiex = BigIntUtil.toByteArray(beginData);
							byte[] eBuffer = new byte[35];
							System.arraycopy(prefiex, 0, eBuffer, 0, 15);
							System.arraycopy(hashByte, 0, eBuffer, 15, 20);
							hashByte = eBuffer;
						}
					} else if (idigest.equalsIgnoreCase("sha256")) {
						// The same rule applies here: 32 bytes get the 19-byte prefix to make 51,
						// 51 bytes pass unchanged, and other lengths are rejected.
						if (hashByte.length != 32) {
							if (hashByte.length != 51) {
								throw new RuntimeException("hash length error,length=" + hashByte.length);
							}
						} else {
							// SHA-256 的 DigestInfo 前缀
							BigInteger beginData = new BigInteger("3031300d060960864801650304020105000420",16);
							byte[] prefiex = BigIntUtil.toByteArray(beginData);
							byte[] eBuffer = new byte[51];
							System.arraycopy(prefiex, 0, eBuffer, 0, 19);
							System.arraycopy(hashByte, 0, eBuffer, 19, 32);
							hashByte = eBuffer;
						}
					} else {
						throw new RuntimeException("hash alg not support");
					}

					// This builds the expected padded block at the modulus bit length, which
					// RsaVerifier.verify checks against the block recovered from the signature.
					byte[] hash2Byte = RsaSigner.padBytes(hashByte, rsaPublicKey.getModulus().bitLength());

					boolean result = RsaVerifier.verify(MMBI_2Byte, hash2Byte);
					if (!result) {
						throw new SignetException("offlineSign RSA verify signature error");
					}
				}
			} catch (Exception e) {
				throw new SignetException(e.getMessage());
			}
			
			//写入缓存文件
			CertRecord record = new CertRecord();
			record.setAlgo(algo);
			record.setHash(hash);
			record.setSignature(signature);
			record.setCert(value);
			record.setTime(new Date().getTime());

			String appid = SignetCore.getInstance().getAppId();
			String json = JsonUtil.toJson(record);

			// The path is external storage, then CACHE_DIR, the app id, the first nine characters
			// of the MSSP id and the record id. substring requires mspId to have at least nine
			// characters.
			File saveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + CacheConfig.CACHE_DIR + "/" + appid + "/" + mspId.substring(0, 9) + "/" + record.getId() + ".txt");
			FileOutputStream fos = null;
			try {
				saveFile.createNewFile();
				fos = new FileOutputStream(saveFile);
				fos.write(json.getBytes("utf-8"));
			} catch (Exception e) {
				throw new SignetException(e.getMessage());
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					throw new SignetException(e.getMessage());
				}
			}

			// Results travel through SessionStore; message 2110 itself carries no data.
			SessionStore.sessionData.put("ERR_CODE", "0x00000000");
			SessionStore.sessionData.put("ERR_MSG", "成功");  
			SessionStore.sessionData.put("OFFLINE_CERT", value);  
			SessionStore.sessionData.put("OFFLINE_SIGNATURE", signature);  
			AuthResults.sendMessage(2110, null, handler);
		} catch(SignetException e) {
			AuthResults.sendError(e, handler);
		} finally {
			AuthPopups.dismissLoading();
		}
	}
}
