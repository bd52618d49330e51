package brasaria.android.charging;

public class Brasaria_StartCharging {
	private static Brasaria_StartCharging mInstance;

	public Brasaria_TongJi mTongJi = new Brasaria_TongJi();

	public static synchronized Brasaria_StartCharging getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_StartCharging();
		}
		return mInstance;
	}
}
