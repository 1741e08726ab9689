/*
 * Keeps three composable lambdas as static fields that are built once and handed out by getters on
 * the shared INSTANCE, so callers get the same lambda objects each time rather than new ones on
 * every recomposition. Two draw the previous-week and next-week icons through WeekNavIcon, and the
 * third places a spacer as a lazy-list item. Each body records source information, runs its
 * content only when the composer allows it, and wraps that content in trace events while tracing
 * is on.
 */
package com.selvavo.ui.week;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.material.icons.automirrored.filled.ArrowForwardKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

// Cached composable lambdas used by WeekScreen.
public final class ComposableSingletonsWeekScreen {

	public static final ComposableSingletonsWeekScreen INSTANCE = new ComposableSingletonsWeekScreen();

	/**
	 * The key 1717455109 is also passed to traceEventStart below, so the group and its trace event
	 * share one identity, and each of the other two lambdas has its own key.
	 */
	private static Function2<Composer, Integer, Unit> previousWeekIcon = (Function2) ComposableLambdaKt.composableLambdaInstance(1717455109, false, (Function2<Composer, Integer, Unit>) (composer, i) -> {
		ComposerKt.sourceInformation(composer, "C81@3471L58:WeekScreen.kt#pfumap");
		// The low two bits of i decide skipping: i = 2 gives 2 & 3 = 2, so shouldExecute gets
		// false and the body may be skipped, while i = 3 gives 3, which is not 2, so the icon is
		// drawn.
		if (composer.shouldExecute((i & 3) != 2, i & 1)) {
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventStart(1717455109, i, -1, "com.selvavo.ui.week.ComposableSingletonsWeekScreen.previousWeekIcon.<anonymous> (WeekScreen.kt:81)");
			}

			WeekJavaInteropKt.WeekNavIcon(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE), "Previous week", composer, 48);

			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventEnd();
			}
		} else {
			// A skipped body must still move the composer past this group, so that later groups
			// stay aligned with their stored slots.
			composer.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	});

	private static Function2<Composer, Integer, Unit> nextWeekIcon = (Function2) ComposableLambdaKt.composableLambdaInstance(-1282336914, false, (Function2<Composer, Integer, Unit>) (composer, i) -> {
		ComposerKt.sourceInformation(composer, "C92@3951L57:WeekScreen.kt#pfumap");
		if (composer.shouldExecute((i & 3) != 2, i & 1)) {
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventStart(-1282336914, i, -1, "com.selvavo.ui.week.ComposableSingletonsWeekScreen.nextWeekIcon.<anonymous> (WeekScreen.kt:92)");
			}

			WeekJavaInteropKt.WeekNavIcon(ArrowForwardKt.getArrowForward(Icons.AutoMirrored.Filled.INSTANCE), "Next week", composer, 48);

			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventEnd();
			}
		} else {
			composer.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	});

	private static Function3<LazyItemScope, Composer, Integer, Unit> listBottomSpacer = (Function3) ComposableLambdaKt.composableLambdaInstance(-668427154, false, (Function3<LazyItemScope, Composer, Integer, Unit>) (itemScope, composer, i) -> {
		ComposerKt.sourceInformation(composer, "C191@8931L30:WeekScreen.kt#pfumap");
		// This lambda has three parameters, so the mask is 17 instead of 3: i = 16 gives 16, which
		// lets the spacer be skipped, while i = 17 gives 17 and it runs.
		if (composer.shouldExecute((i & 17) != 16, i & 1)) {
			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventStart(-668427154, i, -1, "com.selvavo.ui.week.ComposableSingletonsWeekScreen.listBottomSpacer.<anonymous> (WeekScreen.kt:191)");
			}

			SpacerKt.Spacer(WeekJavaInteropKt.heightModifier(16.0F), composer, 6);

			if (ComposerKt.isTraceInProgress()) {
				ComposerKt.traceEventEnd();
			}
		} else {
			composer.skipToGroupEnd();
		}
		return Unit.INSTANCE;
	});

	/**
	 * Each getter returns the static field, so every call yields the same cached lambda.
	 */
	public final Function2<Composer, Integer, Unit> getNextWeekIcon() {
		return nextWeekIcon;
	}

	public final Function3<LazyItemScope, Composer, Integer, Unit> getListBottomSpacer() {
		return listBottomSpacer;
	}

	public final Function2<Composer, Integer, Unit> getPreviousWeekIcon() {
		return previousWeekIcon;
	}
}
