package com.garbetia.app.ui.lesson.grammar
