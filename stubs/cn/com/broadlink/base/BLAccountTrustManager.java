/*
 * Stand-in for the vendor SDK's TLS trust manager. The cloud stand-in speaks plain HTTP on this
 * machine, so it only marks the request as an account request.
 */
package cn.com.broadlink.base;

public class BLAccountTrustManager {
}
