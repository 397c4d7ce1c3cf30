/*
 * Base for certificates that compare by content. The hash is fixed at construction from a 25-byte
 * array, and subclasses supply the bytes through getCertificateBytes. equals compares hashes first
 * and then this object's bytes with the other source's unwrapped remote bytes.
 * getRemoteCertificate wraps the same bytes for the other side of that comparison.
 */
package app.availability;

import android.os.RemoteException;
import android.util.Log;

import internal.CertificateBinder;
import internal.CertificateSource;
import internal.Checks;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import wrapper.WrappedObject;
import wrapper.Wrappers;

abstract class GoogleCertificate extends CertificateBinder{
    private final int hash;

    protected GoogleCertificate(byte[] certificate) {
        // Requires exactly 25 bytes; the hash covers their content, not the array's identity.
        Checks.requireArgument(certificate.length == 25);
        this.hash = Arrays.hashCode(certificate);
    }

    /**
     * ISO-8859-1 turns each character from 0 to 255 into one byte, and Java platforms must support
     * this charset, so the catch ends in an AssertionError.
     */
    protected static byte[] stringToBytes(String string){
        try {
            return string.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException e){
            throw new AssertionError(e);
        }
    }

    abstract byte[] getCertificateBytes();

    @Override
    public final int getHash() {
        return this.hash;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && obj instanceof CertificateSource) {
            try {
                CertificateSource other = (CertificateSource) obj;
                // A differing hash returns false before any remote call is made.
                if (other.getHash() != this.hash) {
                    return false;
                }

                // A null remote certificate, or a RemoteException while fetching it, makes the
                // objects unequal; the exception is logged.
                WrappedObject certificate = other.getRemoteCertificate();
                if (certificate == null) {
                    return false;
                }

                return Arrays.equals(getCertificateBytes(), (byte[]) Wrappers.unwrap(certificate));
            } catch (RemoteException e) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals, which never returns true unless both sides report the same hash.
        return this.hash;
    }

    @Override
    public final WrappedObject getRemoteCertificate() {
        return Wrappers.wrap(getCertificateBytes());
    }
}
