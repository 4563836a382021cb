// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api.actions;

import tn.phoenix.api.data.GeoSuggestData;
import tn.phoenix.api.data.ServerResponse;

/** Suggests places whose names start with (or contain) the query. */
public class GeoSuggestAction extends ServerAction<ServerResponse<GeoSuggestData>> {

    private final String query;

    public GeoSuggestAction(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
