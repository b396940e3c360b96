/*
 * Holds the two code-and-text pairs a service call reports, as public fields with no checks.
 */
package aldaria.etc.obu.service;

/**
 * Result of a service call: ServiceCode and ServiceInfo for the call itself, ObuCode and ObuInfo
 * for the OBU's part.
 */
public class ServiceStatus {
    public int ServiceCode;
    public String ServiceInfo;
    public int ObuCode;
    public String ObuInfo;
}
