/*
 * Creates and verifies signed JWTs that carry a caller-supplied user-info string in a u_info
 * claim. Each call reads the config value secret_key_type to pick a signing mode. With rsa, the
 * mode used when the value is unset, tokens use RS256 with key files named in config; any other
 * value uses HS256 with a key built from the active profile. uniCreateJwt and uniParseJWT dispatch
 * to the matching create/parse pair, so a token only verifies while the same mode is configured.
 * generalSubject builds a JSON subject string from a user.
 */
package com.norvevo.passport.jwt;

import com.norvevo.jwt.Claims;
import com.norvevo.jwt.JwtBuilder;
import com.norvevo.jwt.Jwts;
import com.norvevo.jwt.SignatureAlgorithm;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.File;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class JwtUtil {
  
  @Value("${spring.profiles.active}")
  private String profiles;
	
  private static JwtUtil jwtUtil;
  
  private Logger log = LoggerFactory.getLogger(getClass());
  
  private JwtUtil() {};
  
  /**
   * Lazily creates one shared instance on the first call; every later call returns that same
   * object.
   */
  public static JwtUtil newInstance() {
	  if (null == jwtUtil) {
		  jwtUtil = new JwtUtil();
	  }
	  return jwtUtil;
  }
  
  /**
   * The mode comes from config on each call, with rsa as the fallback when the key is absent; the
   * comparison ignores case.
   */
  public String uniCreateJwt(String id, String subject, String aud, long ttlMillis, String userInfo) {
	  String exeType = StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("secret_key_type"), "rsa");
	  if ("rsa".equalsIgnoreCase(exeType)) {
		  return createJwtRsa(id, subject, aud, ttlMillis, userInfo);
	  } 
	  return createJWT(id, subject, aud, ttlMillis, userInfo);
  }
  
  /**
   * Returns null instead of throwing whenever anything in the parse path fails: an unreadable key
   * file, a bad signature or malformed input. The exception is only logged.
   */
  public Claims uniParseJWT(String jwt) {
	  Claims claims = null;
	  try {
		  String exeType = StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("secret_key_type"), "rsa");
		  if ("rsa".equalsIgnoreCase(exeType)) {
			  claims = parseJwtRsa(jwt);
		  } else {
			  claims = parseJWT(jwt);
		  }
	  } catch (Exception e) {
		  log.warn("异常", e);
	  }
	  return claims;
  }
  
  /**
   * The HMAC key bytes are the Base64 decoding of the active profile name followed by a fixed
   * suffix, so each profile gets its own key and a token signed under one profile fails to verify
   * under another. The AES label is only the key spec's algorithm name; the bytes are used with
   * HS256.
   */
  private SecretKey generalKey() {
	  String stringKey = profiles+"JWT_SECRET_KEY_PLACEHOLDER";
      byte[] encodedKey = Base64.decodeBase64(stringKey.getBytes());
      return new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
  }
  
  /**
   * A negative ttlMillis leaves out the exp claim entirely, and zero makes the token expire at its
   * issue time. For example, 3600000 sets exp one hour after iat. Returns an empty string rather
   * than null if building or signing fails.
   */
  public String createJWT(String id, String subject, String aud, long ttlMillis, String userInfo) {
	  
      SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;
      long nowMillis = System.currentTimeMillis();
      Date now = new Date(nowMillis);
      
      try {
	      SecretKey key = generalKey();
	      
	      // u_info is the only custom claim; jti, iat, sub, aud and iss come from the builder
	      // calls.
	      Map<String, Object> map = new HashMap<String, Object>(1);
	      map.put("u_info", userInfo);
	      JwtBuilder builder = Jwts.builder().setId(id).setIssuedAt(now).setSubject(subject) // 这里放的是多个类持久话的类转换为json字符串
	              .setAudience(aud).setIssuer(ConfigUtil.getInstance().findValueByKey("login.url")).addClaims(map).signWith(signatureAlgorithm, key);
	
	      if (ttlMillis >= 0) {
	          long expMillis = nowMillis + ttlMillis;
	          Date exp = new Date(expMillis);
	          builder.setExpiration(exp);
	      }
	      return builder.compact();
      } catch (Exception e) {
    	  log.warn("异常", e);
      }
      return "";
  }

  /**
   * Unlike uniParseJWT, this lets signature and format exceptions propagate to the caller.
   */
  public Claims parseJWT(String jwt) {
	  Claims claims = null;
      SecretKey key = generalKey();
      claims = Jwts.parser().setSigningKey(key).parseClaimsJws(jwt).getBody();
      return claims;
  }
  
  /**
   * Type 0 loads only a PKCS#8 private key from the file named by rsa_private_key; any other type
   * loads only an X.509 public key from the file named by ras_public_key. The other half of the
   * returned pair is null. Both files must hold raw DER bytes, and they are read from disk on
   * every call.
   */
  private KeyPair getKeyPair(int type) throws Exception {
	  KeyPair keyPair = null;
	  if (0 == type) {
		  String filename = ConfigUtil.getInstance().findValueByKey("rsa_private_key");
		  byte[] keyBytes = FileUtils.readFileToByteArray(new File(filename));
		  PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
		  KeyFactory kf = KeyFactory.getInstance("RSA");
		  keyPair = new KeyPair(null, kf.generatePrivate(spec));
	  } else {
		  String filename = ConfigUtil.getInstance().findValueByKey("ras_public_key");
		  byte[] keyBytes = FileUtils.readFileToByteArray(new File(filename));
		  X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
		  KeyFactory kf = KeyFactory.getInstance("RSA");
		  keyPair = new KeyPair(kf.generatePublic(spec), null);
	  }
	  return keyPair;
  }
  
  /**
   * Same claim layout and ttl rules as createJWT, but signed RS256 with the private key from
   * getKeyPair(0); it also returns an empty string on failure.
   */
  public String createJwtRsa(String id, String subject, String aud, long ttlMillis, String userInfo) {
	  
      SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.RS256;
      long nowMillis = System.currentTimeMillis();
      Date now = new Date(nowMillis);
      
      try {
    	  KeyPair key = getKeyPair(0);
    	  
    	  Map<String, Object> map = new HashMap<String, Object>(1);
	      map.put("u_info", userInfo);
	      JwtBuilder builder = Jwts.builder().setId(id).setIssuedAt(now).setSubject(subject) // 这里放的是多个类持久话的类转换为json字符串
	              .setAudience(aud).setIssuer(ConfigUtil.getInstance().findValueByKey("login.url")).addClaims(map).signWith(signatureAlgorithm, key.getPrivate());
	
	      if (ttlMillis >= 0) {
	          long expMillis = nowMillis + ttlMillis;
	          Date exp = new Date(expMillis);
	          builder.setExpiration(exp);
	      }
	      return builder.compact();
      } catch (Exception e) {
    	  log.warn("异常", e);
      }
      return "";
  }

  /**
   * Verifies with the public key only, so the matching private key must have signed the token;
   * exceptions propagate.
   */
  public Claims parseJwtRsa(String jwt) throws Exception {
      Claims claims = null;
      KeyPair key = getKeyPair(1);
      claims = Jwts.parser().setSigningKey(key.getPublic()).parseClaimsJws(jwt).getBody();
      return claims;
  }
  
  /**
   * Stores six user fields as JSON text; the four optional ones become empty strings when null,
   * while userId and userEname go in exactly as returned.
   */
  public String generalSubject(UctUser user) {
	  JSONObject jo = new JSONObject();
	  jo.put("userId", user.getUserId()); // 保存标识
	  jo.put("userEname", user.getUserEname()); // 保存名称
	  jo.put("email", StrUtil.doNull(user.getEmail(), "")); // 保存email
	  jo.put("mobile", StrUtil.doNull(user.getMobile(), "")); // 保存手机号
	  jo.put("orgEname", StrUtil.doNull(user.getOrgEname(), "")); // 保存所属部门
	  jo.put("userType", StrUtil.doNull(user.getUserType(), "")); // 保存用户类型
	  return jo.toString();
  }
}
