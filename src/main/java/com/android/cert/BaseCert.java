/*
 * Creates an X.509 v3 certificate with Bouncy Castle's generator: the given public key is signed
 * by the given private key with SHA256WithRSA, under a fixed issuer and a subject made of a fixed
 * prefix plus sn. Any failure is printed and null is returned.
 */
package com.android.cert;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

public class BaseCert {
	private String CA_ROOT_ISSUER = "C=CN,ST=GD,L=GZ,O=RFID,OU=EXAMPLEORG,CN=GD_CAKC"; //根证书issue
	private String CA_DEFAULT_SUBJECT = "C=CN,ST=GD,L=GZ,O=EXAMPLEORG,OU=EXAMPLEORG,CN="; //证书Subject
	private String CA_SHA = "SHA256WithRSA";
	private String CA_SM2 = "SM3WITHSM2";
	
	public X509Certificate generateCert(String sn, PublicKey pubKey, PrivateKey signPriKey){
		X509Certificate cert = null;
		try {
			X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
			// One clock reading feeds both the serial and the validity window, so the serial
			// equals notBefore in milliseconds.
			long currTime = new Date().getTime();
			//序列号：当前时间毫秒数
			BigInteger serialNumber = BigInteger.valueOf(currTime);

			certGen.setSerialNumber(serialNumber);
			certGen.setIssuerDN(new X500Principal(CA_ROOT_ISSUER));
			certGen.setNotBefore(new Date(currTime));
			//有效期十天
			certGen.setNotAfter(new Date(864000000L + currTime));
			certGen.setSubjectDN(new X500Principal(CA_DEFAULT_SUBJECT+sn));
			certGen.setPublicKey(pubKey);
			certGen.setSignatureAlgorithm(CA_SHA);
			cert = certGen.generateX509Certificate(signPriKey);

		} catch (Exception e) {
			System.out.println(e.getClass()+e.getMessage());
		}
		return cert;
	}

	
}
