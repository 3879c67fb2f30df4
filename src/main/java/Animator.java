/**
 * Drives no animations: the menus open and close at once.
 */
public class Animator
{
	// The number of running animations.
	public int getActiveCount()
	{
		return 0;
	}

	// The pause between frames in ms.
	public long getDelay()
	{
		return 50L;
	}
}
