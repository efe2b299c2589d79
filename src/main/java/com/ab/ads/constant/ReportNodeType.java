/*
 * Gives each node of the request-chain report a fixed number. For each ad source, the request node
 * is odd and its response node is the next even number, for example Baidu request 7 and response
 * 8. The report request and response nodes follow the same pairing from 11 to 18.
 */
package com.ab.ads.constant;

/**
 * 请求链路上报的节点类型
 */
public enum ReportNodeType {
    BellaLorNodeTypeABRequest(1),
    BellaLorNodeTypeABResponse(2),
    BellaLorNodeTypeGDTRequest(3),
    BellaLorNodeTypeGDTResponse(4),
    BellaLorNodeTypeTTRequest(5),
    BellaLorNodeTypeTTResponse(6),
    BellaLorNodeTypeBaiduRequest(7),
    BellaLorNodeTypeBaiduResponse(8),
    BellaLorNodeTypeKSRequest(9),
    BellaLorNodeTypeKSResponse(10),
    BellaLorNodeTypeGDTReportRequest(11),
    BellaLorNodeTypeGDTReportResponse(12),
    BellaLorNodeTypeTTReportRequest(13),
    BellaLorNodeTypeTTReportResponse(14),
    BellaLorNodeTypeBaiduReportRequest(15),
    BellaLorNodeTypeBaiduReportResponse(16),
    BellaLorNodeTypeKSReportRequest(17),
    BellaLorNodeTypeKSReportResponse(18),
    /**
     * End is 19, one past the last pair. getNodeType returns these fixed numbers, not ordinal(),
     * which would start at 0.
     */
    BellaLorNodeTypeEnd(19);

    private final int nodeType;

    ReportNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getNodeType() {
        return nodeType;
    }
}
