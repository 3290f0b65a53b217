import org.junit.After;
import org.junit.Before;

/** Test base: Karta starts for each test, which begins behind the purchase gate, on the map. */
public abstract class BehindGate {

    Karta k;
    MapG m;

    @Before
    public void startBehindGate() throws Exception {
        k = Phone.map();
        m = k.maploc;
    }

    @After
    public void close() {
        k.notifyDestroyed();
    }
}
