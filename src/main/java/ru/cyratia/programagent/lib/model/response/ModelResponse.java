/*
 * Holds a single message string and can be built empty or from that message.
 */
package ru.cyratia.programagent.lib.model.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Текстовый ответ
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ModelResponse {

    private String message;
}
