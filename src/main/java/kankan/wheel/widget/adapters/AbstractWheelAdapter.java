package kankan.wheel.widget.adapters;

/**
 * Base class for the wheel adapters; subclasses give the count and the item views.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter
{
}
