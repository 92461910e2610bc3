/* Stand-in for the vendor game-centre SDK: the player's game info to report. */
package com.nearme.game.sdk.common.model.biz;

import java.util.Map;

public class ReportUserGameInfoParam {
    public final String gameId;
    public final String service;
    public final int roleLevel;

    public ReportUserGameInfoParam(String gameId, String service, int roleLevel, String roleId,
            String roleName, String chapter, Map<String, Number> extras) {
        this.gameId = gameId;
        this.service = service;
        this.roleLevel = roleLevel;
    }
}
