package com.daltevex.license;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.util.Base64;

/**
 * A licensee name and license key for one product. {@link #verify()} checks the key against the
 * name.
 * <p>
 * A key is the Base32 text (RFC 4648 alphabet, letters in either case, dashes and spaces ignored)
 * of 66 bytes: the last day of validity as an unsigned 16-bit count of days since 1970-01-01 (0 for
 * a license that does not expire), then the vendor's Ed25519 signature of "product, user name,
 * last day" (see {@link #signedText(int)}). Only the vendor's private key can make a signature that
 * the public key below accepts; that private key is not part of this program.
 */
public class LicenseModel {

    /**
     * Outcome of verifying a license key; each outcome other than Valid has an
     * "action.register.*" message.
     */
    public enum State {
        /** The key was issued for this user name and product and has not expired. */
        Valid,
        /** No user name was given. */
        EmptyUsername,
        /** No key was given. */
        EmptyKey,
        /** The key does not have the number of characters a key has. */
        InvalidLength,
        /** The key is not one the vendor issued for this user name and product. */
        InvalidKey,
        /** The key was issued for this user name and product, but its last day has passed. */
        Expired,
        /** The key could not be checked, because this Java runtime cannot verify Ed25519 signatures. */
        UnknownError
    }

    /** The vendor's Ed25519 public key, X.509 encoded. */
    private static final String PUBLIC_KEY = "MCowBQYDK2VwAyEABtY/Zv/+4xDZxSwyM/JPNxnt/399T+S9JZbOGwqZGvU=";

    /**
     * A character's index in this alphabet is its five-bit value.
     */
    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private static final int SIGNATURE_LENGTH = 64;

    /**
     * Two bytes of last day, then the 64-byte signature: 66 bytes in all.
     */
    private static final int DATA_LENGTH = 2 + SIGNATURE_LENGTH;

    /** Base32 characters needed for the data: five bits each, rounded up. */
    private static final int KEY_LENGTH = (DATA_LENGTH * 8 + 4) / 5;

    private final String product;
    /**
     * Never null, because setLicenseData maps null to empty.
     */
    private String username = "";
    private String licenseKey = "";

    /**
     * @param product the product the keys are issued for, part of the signed text
     */
    public LicenseModel(String product) {
        this.product = product;
    }

    /**
     * @return the licensee name, empty when none was given
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the license key as entered, empty when none was given
     */
    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Replaces the license data; null counts as empty.
     */
    public void setLicenseData(String username, String licenseKey) {
        // Both values are trimmed, and the trimmed name is what the signed text carries.
        this.username = username == null ? "" : username.trim();
        this.licenseKey = licenseKey == null ? "" : licenseKey.trim();
    }

    /**
     * Checks the key against the user name, product and today's date.
     */
    public State verify() {
        if (username.isEmpty()) {
            return State.EmptyUsername;
        }
        // Dashes and whitespace are removed and letters upper-cased before any check, so grouping
        // and case in the entered key do not matter.
        final String key = licenseKey.replaceAll("[\\s-]", "").toUpperCase();
        if (key.isEmpty()) {
            return State.EmptyKey;
        }
        // 66 bytes need 106 characters: 528 bits at five per character, rounded up.
        if (key.length() != KEY_LENGTH) {
            return State.InvalidLength;
        }
        final byte[] data = decodeBase32(key);
        // A character outside the alphabet cannot belong to an issued key.
        if (data == null) {
            return State.InvalidKey;
        }
        // Big-endian and unsigned: bytes 0x4E and 0x20 give 20000. Masking with 0xff stops sign
        // extension of the signed Java bytes.
        final int lastDay = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        // The catch order is required: SignatureException is a GeneralSecurityException, so it
        // must be caught first.
        try {
            // Needs a runtime that provides Ed25519. Otherwise a GeneralSecurityException leads to
            // UnknownError.
            final PublicKey publicKey = KeyFactory.getInstance("Ed25519")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
            final Signature signature = Signature.getInstance("Ed25519");
            signature.initVerify(publicKey);
            // The text is built from the last day read from the key, so a changed day breaks the
            // signature.
            signature.update(signedText(lastDay).getBytes(StandardCharsets.UTF_8));
            final byte[] signatureBytes = new byte[SIGNATURE_LENGTH];
            // Bytes 2 to 65 of the data are the signature.
            System.arraycopy(data, 2, signatureBytes, 0, SIGNATURE_LENGTH);
            if (!signature.verify(signatureBytes)) {
                return State.InvalidKey;
            }
        } catch (SignatureException e) {
            // bytes that are no Ed25519 signature at all
            return State.InvalidKey;
        } catch (GeneralSecurityException e) {
            return State.UnknownError;
        }
        // Checked only after the signature, so a forged key reports InvalidKey rather than
        // Expired. The last day itself still counts as valid, and 0 never expires.
        if (lastDay != 0 && LocalDate.now().toEpochDay() > lastDay) {
            return State.Expired;
        }
        return State.Valid;
    }

    /**
     * The text the vendor signs: product, user name and last day, one per line.
     */
    private String signedText(int lastDay) {
        // The day is written as a decimal number. A key that never expires signs the product, the
        // name and 0.
        return product + "\n" + username + "\n" + lastDay;
    }

    /**
     * @param text upper-case Base32 text without padding
     * @return its bytes (trailing bits that do not fill a byte are dropped), null when the text
     *         holds a character outside the alphabet
     */
    private static byte[] decodeBase32(String text) {
        // 106 characters give 530 bits, which is 66 bytes, and the last 2 bits are dropped.
        final byte[] bytes = new byte[text.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int index = 0;
        for (int i = 0; i < text.length(); i++) {
            final int value = BASE32_ALPHABET.indexOf(text.charAt(i));
            if (value < 0) {
                return null;
            }
            // After masking, the buffer holds at most 12 bits here, so the int never overflows.
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                bytes[index++] = (byte) (buffer >> bits);
                // Keeps only the bits not yet written out.
                buffer &= (1 << bits) - 1;
            }
        }
        return bytes;
    }
}
