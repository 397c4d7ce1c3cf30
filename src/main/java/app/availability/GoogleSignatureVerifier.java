/*
 * Decides whether a package is signed by one of the known certificates. getInstance lazily creates
 * one shared instance and initializes CertificateStore the first time it does. matchSignature
 * wraps the package's single signing certificate and returns the first supplied certificate equal
 * to it. isGoogleSignedPackage chooses whether to match against every known certificate or only
 * the first.
 */
package app.availability;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import internal.Checks;

public class GoogleSignatureVerifier {
    private static GoogleSignatureVerifier instance;
    private final Context context;

    public GoogleSignatureVerifier(Context context){
        this.context = context.getApplicationContext();
    }

    public static GoogleSignatureVerifier getInstance(Context context){
        Checks.requireNonNull(context);
        // Locks on the class so that CertificateStore.init and construction happen once; later
        // calls return that instance and ignore their context.
        synchronized(GoogleSignatureVerifier.class){
            if (instance == null) {
                CertificateStore.init(context);
                instance = new GoogleSignatureVerifier(context);
            }
        }
        return instance;
    }

    static final GoogleCertificate matchSignature(PackageInfo info, GoogleCertificate... certs){
        Signature[] signs = info.signatures;

        // Any signature count other than exactly one gives no match.
        if (signs == null) {
            return null;
        }
        if (signs.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }

        RawCertificate packageCert = new RawCertificate(info.signatures[0].toByteArray());

        // Tried in the order given; the first certificate whose equals accepts the package
        // certificate is returned.
        for (int i = 0; i < certs.length; i++){
            if (certs[i].equals(packageCert)){
                return certs[i];
            }
        }
        return null;
    }

    public static final boolean isGoogleSignedPackage(PackageInfo info, boolean allowAllCertificates){
        // For the two listed package names, full matching stays allowed only when the application
        // flags have one of the bits in 0x81 set; otherwise only the first known certificate is
        // tried.
        if (allowAllCertificates && info != null){
            if ("com.android.vending".equals(info.packageName) || "com.google.android.gms".equals(info.packageName)){
                ApplicationInfo appInfo = info.applicationInfo;
                allowAllCertificates = (appInfo != null) && ((appInfo.flags & 0x81) != 0);
            }
        }

        // A null info or null signatures yields false; otherwise the result depends on finding any
        // match.
        return (info != null)
                && (info.signatures != null)
                && (allowAllCertificates ? matchSignature(info, KnownCertificates.certificates) : matchSignature(info, KnownCertificates.certificates[0])) != null;
    }
}
