package mp.lib;

import com.braintreegateway.encryption.Braintree;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import mp.lib.model.Form;

/**
 * Stand-in for the payment server, a billing service that is not rebuilt here. It makes its own
 * RSA key pair, gives the Braintree encryptor for its public key, decrypts what a submitted form
 * holds encrypted and answers unpaid.
 */
public class PaymentServer
{
  private final KeyPair keys;

  /** What the last submitted form held, encrypted values decrypted. */
  public final Map<String, String> received = new HashMap<String, String>();

  public PaymentServer() throws GeneralSecurityException
  {
    this.keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
  }

  public Braintree getEncryptor()
  {
    return new Braintree(this.keys.getPublic());
  }

  /**
   * Answers "Payment declined": this server takes no payment. Card data it can't decrypt is
   * declined too.
   */
  String submit(Form form)
  {
    this.received.clear();
    try
    {
      Cipher cipher = Cipher.getInstance(Braintree.CIPHER);
      cipher.init(Cipher.DECRYPT_MODE, this.keys.getPrivate());
      for (Form.Field field : form.fields.values())
      {
        String value = field.value;
        if ((value != null) && (value.startsWith(Braintree.PREFIX)))
          value = new String(cipher.doFinal(Base64.getDecoder().decode(value.substring(Braintree.PREFIX.length()))),
              StandardCharsets.UTF_8);
        this.received.put(field.name, value);
      }
    }
    catch (GeneralSecurityException e)
    {
      e.printStackTrace();
    }
    return "Payment declined";
  }
}
