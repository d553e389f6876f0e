/*
 * Tests JwtUtil token creation and parsing for both key types, which are chosen by the
 * secret_key_type config value. Each positive test builds a token with uniCreateJwt and checks
 * through compactJws that it has three base64url parts with the expected alg and typ header. It
 * then verifies the signature with plain JCA, using the RSA public key read from stubs/keys or the
 * HMAC key taken by reflection from the private generalKey. Finally it parses the token back and
 * checks every claim in assertClaims. The last test expects uniParseJWT to answer null for each
 * token it must refuse.
 */
package com.norvevo.passport.jwt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.norvevo.jwt.Claims;
import com.norvevo.jwt.Jwts;
import com.norvevo.jwt.SignatureAlgorithm;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.support.Config;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * JwtUtil: RS256 (stubs/keys) and HS256 tokens are compact JWS that plain JCA verifies, carry the claims, and tokens
 * of another key, altered or expired are refused.
 */
public class JwtUtilTest {

	private final JwtUtil jwt = JwtUtil.newInstance();

	@Test
	public void rsaTokenIsACompactJwsCarryingTheClaims() throws Exception {
		// Config.set writes into the config cache that the whole JVM shares, so each test sets the
		// key type it relies on rather than depending on the order the tests run in.
		Config.set("secret_key_type", "rsa");
		UctUser user = new UctUser();
		user.setUserId("u2");
		user.setUserEname("zhangsan");
		user.setEmail("zhangsan@example.com");
		String info = jwt.generalSubject(user);
		// The exact string is compared, so the field order matters, and the unset mobile, orgEname
		// and userType must come out as empty strings rather than be left out.
		assertEquals("{\"userId\":\"u2\",\"userEname\":\"zhangsan\",\"email\":\"zhangsan@example.com\",\"mobile\":\"\","
				+ "\"orgEname\":\"\",\"userType\":\"\"}", info);
		String[] parts = compactJws(jwt.uniCreateJwt("id1", "zhangsan", "security", 60000, info), "RS256");
		Signature rsa = Signature.getInstance("SHA256withRSA");
		rsa.initVerify(publicKey());
		// A JWS signature covers the encoded header and payload joined by a dot, exactly as they
		// appear in the token, not the decoded JSON.
		rsa.update((parts[0] + "." + parts[1]).getBytes(UTF_8));
		assertTrue(rsa.verify(Base64.getUrlDecoder().decode(parts[2])));
		assertClaims(jwt.uniParseJWT(String.join(".", parts)), info);
	}

	@Test
	public void hsTokenIsACompactJwsCarryingTheClaims() throws Exception {
		Config.set("secret_key_type", "hs");
		String[] parts = compactJws(jwt.uniCreateJwt("id1", "zhangsan", "security", 60000, "{}"), "HS256");
		// generalKey is private, so reflection reaches the same key JwtUtil signs with; the MAC is
		// then recomputed here and compared byte for byte.
		Method generalKey = JwtUtil.class.getDeclaredMethod("generalKey");
		generalKey.setAccessible(true);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init((Key) generalKey.invoke(jwt));
		assertArrayEquals(mac.doFinal((parts[0] + "." + parts[1]).getBytes(UTF_8)), Base64.getUrlDecoder().decode(parts[2]));
		assertClaims(jwt.uniParseJWT(String.join(".", parts)), "{}");
	}

	@Test
	public void withoutAKeyTypeTheTokenMadeIsRead() {
		// With an empty key type the test checks only that creating and parsing agree, not which
		// algorithm is used.
		Config.set("secret_key_type", "");
		assertClaims(jwt.uniParseJWT(jwt.uniCreateJwt("id1", "zhangsan", "security", 60000, "{}")), "{}");
	}

	@Test
	public void refusesTokensOfAnotherKeyAlteredOrExpired() throws Exception {
		Config.set("secret_key_type", "rsa");
		// createJwtRsa is called directly to get genuine parts that the tokens below alter.
		String[] parts = jwt.createJwtRsa("id1", "zhangsan", "security", 60000, "{}").split("\\.");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// Every token here must be refused. The first is signed with a fresh 2048-bit RSA key. The
		// second is HS256-signed using the public key's bytes as the HMAC secret, so a parser that
		// let the header choose the algorithm would accept it. The third carries the genuine
		// payload and signature under an alg none header. The fourth has its subject edited. The
		// fifth has the first signature character switched between A and B. The last has a
		// lifetime of 0 ms, so it is expired as soon as it is made.
		String[] refused = {
				Jwts.builder().setSubject("zhangsan").signWith(SignatureAlgorithm.RS256, generator.generateKeyPair().getPrivate()).compact(),
				Jwts.builder().setSubject("zhangsan").signWith(SignatureAlgorithm.HS256, new SecretKeySpec(publicKey().getEncoded(), "HmacSHA256")).compact(),
				encode("{\"alg\":\"none\"}") + "." + parts[1] + "." + parts[2],
				parts[0] + "." + encode(decode(parts[1]).replace("zhangsan", "admin")) + "." + parts[2],
				parts[0] + "." + parts[1] + "." + (parts[2].startsWith("A") ? "B" : "A") + parts[2].substring(1),
				jwt.createJwtRsa("id1", "zhangsan", "security", 0, "{}") };
		for (String token : refused) {
			// The token is the assertion message, so a failure names the token that was accepted.
			assertNull(token, jwt.uniParseJWT(token));
		}
		Config.set("secret_key_type", "hs");
		// In hs mode, a token HMAC-signed with a key built here rather than by generalKey is
		// refused too.
		assertNull(jwt.uniParseJWT(Jwts.builder().setSubject("zhangsan").signWith(SignatureAlgorithm.HS256, new SecretKeySpec(new byte[32], "HmacSHA256")).compact()));
	}

	private static String[] compactJws(String token, String alg) {
		// The limit -1 keeps trailing empty parts, so a token with one extra trailing dot gives
		// four parts and fails the count instead of passing.
		String[] parts = token.split("\\.", -1);
		assertEquals(token, 3, parts.length);
		// Both sides are parsed into JSON objects, so the key order and spacing of the header
		// don't matter.
		assertEquals(JSON.parseObject("{\"alg\":\"" + alg + "\",\"typ\":\"JWT\"}"), JSON.parseObject(decode(parts[0])));
		return parts;
	}

	private static void assertClaims(Claims claims, String info) {
		assertEquals("id1", claims.get("jti"));
		assertEquals("zhangsan", claims.get("sub"));
		assertEquals("security", claims.getAudience());
		assertEquals("http://127.0.0.1:8081/", claims.get("iss"));
		// Claims may hold the seconds as Integer or Long, hence the cast to Number.
		long issuedAt = ((Number) claims.get("iat")).longValue();
		// iat is in seconds and must be within 5 of the current time.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - issuedAt) < 5);
		// The 60000 ms lifetime passed in must appear as exp exactly 60 s after iat; for example,
		// iat 1000 gives exp 1060.
		assertEquals(issuedAt + 60, ((Number) claims.get("exp")).longValue());
		assertEquals(info, claims.get("u_info"));
	}

	private static PublicKey publicKey() throws Exception {
		// The path is relative to the working directory; the file holds a DER X.509
		// SubjectPublicKeyInfo.
		byte[] der = Files.readAllBytes(Paths.get("stubs/keys/jwt_public.der"));
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	private static String encode(String text) {
		// JWS parts use base64url without padding.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(UTF_8));
	}

	private static String decode(String part) {
		return new String(Base64.getUrlDecoder().decode(part), UTF_8);
	}
}
