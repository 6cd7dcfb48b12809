/*
 * Lists the annotation tool kinds. AnnotationStyle holds one, which starts as None and is set to
 * None again by resetDefaults.
 */
package com.belrazo.binder.ui.annotation.model;

public enum ToolType {
    None,
    Select,
    Write,
    Points,
    Line,
    Rect,
    FilledRect,
    RoundRect,
    FilledRoundRect,
    Ellipse,
    FilledEllipse,
    ArrowLine,
    DBArrowLine,
    Highlight,
    Text,
    Image,
    Signature,
    VoiceTag,
    TextTag,
    AudioBubble,
    Eraser,
    Cut,
    LaserPointer,
    UserPointer,
    Sign,
    GroupType;// Last entry
}
