/*
 * Holds per-company merchant values as three parallel arrays, where the same index in partners,
 * sellerIds and privateKeys describes one account. The class is final and package-private with
 * only static fields, so only code in this package can read it.
 */
package com.privebex.android.payment.alipay;

/**
 * The Alipay merchant accounts by company index (payment/get_partner picks the index). These are
 * placeholders: a partner and seller id of no real account and a key made for this build.
 */
final class AlipayKeys {
    /**
     * Indexes 0 and 1 are the only valid company indexes, and any other index throws
     * ArrayIndexOutOfBoundsException. Adding an account therefore needs a new entry at the same
     * position in all three arrays.
     */
    static final String[] partners = {"2088000000000000", "2088000000000001"};
    /**
     * Each seller id belongs with the partner at the same index.
     */
    static final String[] sellerIds = {"pay@example.com", "pay2@example.com"};
    /**
     * Each entry is Base64 text in the form that RsaSigner.sign decodes, and its order must match
     * partners and sellerIds.
     */
    static final String[] privateKeys = {
            "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgWHHcEXRUcIcEPtj2HLBlMMi8kNfZ4jFFz5Tvm9KVus94/R0Y531UP/9DqdpDg+vzEEW19hvPvqm8AEpS0vv2+2iJdnGXNnMUfja6dgY9iMVUzu7rvjMhgFet7u0YjNCk6xUe9H2VV2kaP/9Qg+Tz4tRflRcc9J20KNw+GcG4LqxDaLl0cMKgLWXLXLoSReKnw+AQs8poG4RHc/l0mWXfvegbM+g52vGcW5xnn9PCYpzmVKd3lYbnqtHG69ETrv8aDoqM/BzD8cSg7DhhrDk0AXex3rPVdUX4SrC1DeQsPMBu+9sfk1IvVL+7YOz/yzRZCb+N38PTTOjkuBymxzYl4QOVZEPbwFAnrwZ3r/QDDWCJ2OM1eAHX4ds30gh1Rk13fHRP0DlN8ji8UpvcEOfnQ8qKptI0sD6JJe0Yprv8vi6giGFLAU+cJCl87gB3Ou/wOVJPAFSsiOfktuQDJSuDtJUiekbgMY1kOUBckAoC9KC0CfgvIe5yMYyN6ilMHdPJbL3mV8XTfymJfCBq4F8KXm/7iiZnKNq89iPrGxPR+K5gXdvUwzJwa9Mv7HmJA3QBg9cRPdugbPcvaJa5KfSaUQ30VfZ3LWPBX82kcyK5+l9FxaZKdARLJOVBYYv0oP3+Q4fHESpG/VVxcQS/BeAeYbn/sIzQz05Sx4bIp9kZPp5o0YqGkBBHU12FdfCQLacIkslq1+PhDxPDPCoDtRnqSYcoxRLttFZ8Chnde4wkH5UdSBZyI/9i3JXkjeAZ/1ySaw17U+7kboftLN8CceCaK0UuZf7NSaR8jifq==",
            "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgWHHcEXRUcIcEPtj2HLBlMMi8kNfZ4jFFz5Tvm9KVus94/R0Y531UP/9DqdpDg+vzEEW19hvPvqm8AEpS0vv2+2iJdnGXNnMUfja6dgY9iMVUzu7rvjMhgFet7u0YjNCk6xUe9H2VV2kaP/9Qg+Tz4tRflRcc9J20KNw+GcG4LqxDaLl0cMKgLWXLXLoSReKnw+AQs8poG4RHc/l0mWXfvegbM+g52vGcW5xnn9PCYpzmVKd3lYbnqtHG69ETrv8aDoqM/BzD8cSg7DhhrDk0AXex3rPVdUX4SrC1DeQsPMBu+9sfk1IvVL+7YOz/yzRZCb+N38PTTOjkuBymxzYl4QOVZEPbwFAnrwZ3r/QDDWCJ2OM1eAHX4ds30gh1Rk13fHRP0DlN8ji8UpvcEOfnQ8qKptI0sD6JJe0Yprv8vi6giGFLAU+cJCl87gB3Ou/wOVJPAFSsiOfktuQDJSuDtJUiekbgMY1kOUBckAoC9KC0CfgvIe5yMYyN6ilMHdPJbL3mV8XTfymJfCBq4F8KXm/7iiZnKNq89iPrGxPR+K5gXdvUwzJwa9Mv7HmJA3QBg9cRPdugbPcvaJa5KfSaUQ30VfZ3LWPBX82kcyK5+l9FxaZKdARLJOVBYYv0oP3+Q4fHESpG/VVxcQS/BeAeYbn/sIzQz05Sx4bIp9kZPp5o0YqGkBBHU12FdfCQLacIkslq1+PhDxPDPCoDtRnqSYcoxRLttFZ8Chnde4wkH5UdSBZyI/9i3JXkjeAZ/1ySaw17U+7kboftLN8CceCaK0UuZf7NSaR8jifq=="};
}
