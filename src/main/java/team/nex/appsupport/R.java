package team.nex.appsupport;

public final class R {
    private R() {}
}
