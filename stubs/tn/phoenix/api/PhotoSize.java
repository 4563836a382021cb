// Stand-in for the dating server's client API (tn.phoenix.api): not the real library; it runs against the in-process StandInServer.
package tn.phoenix.api;

public enum PhotoSize {
    SMALL, NORMAL, LARGE, XLARGE
}
