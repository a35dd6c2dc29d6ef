package com.torbedor.iReader.knowledge.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

public class ActivityKnowledge extends ActivityBase {
}
