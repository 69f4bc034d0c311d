package com.huawei.android.hms.agent.pay;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the HMS agent's request signer: the request's set fields but the signature, sorted
 * by name as "key=value&...", digested with the merchant key (SHA-256, Base64). The real agent signs
 * that content with the merchant's RSA key.
 */
public class PaySignUtil {
	public static String calculateSignString(Object request, String privateKey) {
		Map<String, Object> fields = new TreeMap<>();
		try {
			for (Field f : request.getClass().getFields()) {
				Object value = f.get(request);
				if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("sign") && value != null) {
					fields.put(f.getName(), value);
				}
			}
			StringBuilder content = new StringBuilder();
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(content.toString().getBytes(StandardCharsets.UTF_8));
			digest.update(String.valueOf(privateKey).getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest.digest());
		} catch (Exception e) {
			throw new IllegalStateException("sign failed", e);
		}
	}
}
