package com.braintreegateway.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Stand-in for the client-side encryption library, which can't be had here. encrypt() encrypts a
 * value with the payment server's RSA public key, so a stored card field is no plain text.
 */
public class Braintree
{
  /** What every encrypted value starts with. */
  public static final String PREFIX = "$rsa$";

  /** The cipher that encrypts, and that the server decrypts with. */
  public static final String CIPHER = "RSA/ECB/PKCS1Padding";

  private final PublicKey key;

  public Braintree(PublicKey key)
  {
    this.key = key;
  }

  public String encrypt(String value)
  {
    try
    {
      Cipher cipher = Cipher.getInstance(CIPHER);
      cipher.init(Cipher.ENCRYPT_MODE, this.key);
      return PREFIX + Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
