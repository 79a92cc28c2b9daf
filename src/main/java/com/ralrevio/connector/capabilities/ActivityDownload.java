package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.TimeInstant;

import java.util.List;

/**
 * Interface for activities recorded by a device.
 */
public interface ActivityDownload extends Capability {

	public interface Activity {

		ActivitySummary getActivitySummary();

		List<ActivitySample> getActivitySamples();
	}

	public interface ActivitySample {

		boolean hasDoubleTap();

		long getTimeMs();

		int getHeartrateBpm();

		int getCadenceRpm();
	}

	public interface ActivitySummary {

		TimeInstant getStartTime();
	}
}
