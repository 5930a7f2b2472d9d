package com.synevik.library

import java.security.cert.X509Certificate

/**
 * Results are nullable, so callers must handle an issuer certificate that is not found.
 */
public interface CertificateFinder {

    /**
     * Using the passed signed certificate, it finds it's issuer's certificate.
     * @param cert Signed certificate
     * @return X509 certificate of issuer
     */
    public fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate?
}
