grammar Wobj;

// Objective-function expression, e.g.  "0.5*nse(qs) + 0,5*kge[1,1,1](1/√qs[0.1, ]) + be(qloss)"
// WobjExpression lower-cases the text before lexing, so every literal is lower case.

expr        : part ( '+' part )* EOF ;

part        : ( coef '*'? )? objfunc    '(' trans ')'
            | ( coef '*'? )? objfuncQ   '(' transQ ')'
            | ( coef '*'? )? objfuncKGE ( '[' coef ',' coef ',' coef ']' )? '(' trans ')'
            ;

coef        : NUMBER ;

objfunc     : 'nse' | 'kgenp' | 'rpearson' | 'rspearman' ;
objfuncKGE  : 'kge' ;
objfuncQ    : 'be' | 've' ;

trans       : identity | invert | sqrt | sqrtInvert ;
transQ      : identityQ | invertQ | sqrtQ | sqrtInvertQ ;

identity    : var ;
invert      : '1/' var ;
sqrt        : '\u221A' var | 'sqrt' '(' var ')' ;
sqrtInvert  : '1/\u221A' var | '1/sqrt' '(' var ')' ;

identityQ   : varQ ;
invertQ     : '1/' varQ ;
sqrtQ       : '\u221A' varQ | 'sqrt' '(' varQ ')' ;
sqrtInvertQ : '1/\u221A' varQ | '1/sqrt' '(' varQ ')' ;

var         : ( 'qs' | 'qloss' | 'ze' | 'zl' | 'zm' | 'zc' ) range? ;
varQ        : ( 'qs' | 'qloss' ) range? ;

range       : '[' NUMBER? ',' NUMBER? ']' ;

NUMBER      : '-'? DIGIT+ ( [.,] DIGIT+ )? ( [eE] [+-]? DIGIT+ )? ;
fragment DIGIT : [0-9] ;
WS          : [ \t\r\n]+ -> skip ;
